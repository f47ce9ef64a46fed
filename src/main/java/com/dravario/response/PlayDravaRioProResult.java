package com.dravario.response;

import com.dravario.domain.PlayDravaRioPro;

import java.util.List;

/**
 * Wraps pro_list, a list of PlayDravaRioPro entries.
 */
public class PlayDravaRioProResult extends BaseResult{
	private static final long serialVersionUID = 1L;
	public List<PlayDravaRioPro> pro_list;
}
