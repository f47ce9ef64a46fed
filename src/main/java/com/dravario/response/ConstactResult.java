/*
 * Adds a list of SortModel entries to BaseResult's status.
 */
package com.dravario.response;

import com.dravario.domain.SortModel;

import java.util.List;

public class ConstactResult extends BaseResult{
	private static final long serialVersionUID = 1L;
	public List<SortModel> models;

}
