/*
 * Adds a list of PositionManger entries to BaseResult's status.
 */
package com.dravario.response;

import com.dravario.domain.PositionManger;

import java.util.List;

public class PositionManageResult extends BaseResult{

	private static final long serialVersionUID = 1L;
	public List<PositionManger> positionMangers;

}
