/*
 * Adds a list of ApplyJobList entries to the status inherited from BaseResult.
 */
package com.dravario.response;

import com.dravario.domain.ApplyJobList;

import java.util.List;

public class ApplyListJobResult extends BaseResult{

	private static final long serialVersionUID = 1L;
	public List<ApplyJobList> applyJobLists;
}
