/*
 * Adds a long max_since_id and a list of PushData entries.
 */
package com.dravario.response;

import com.dravario.domain.PushData;

import java.util.List;

public class PushResult extends BaseResult{
	private static final long serialVersionUID = 1L;
	public long max_since_id;
	public List<PushData> datas;
}
