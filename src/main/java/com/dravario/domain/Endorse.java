/*
 * Holds one endorsement: who gave it by uid and name, a long timestamp, and its text.
 */
package com.dravario.domain;

import java.io.Serializable;

public class Endorse implements Serializable{

	private static final long serialVersionUID = 1L;
	public long endorse_id;
	public long endorse_uid;
	public String endorse_name;
	public long endorse_time;
	public String endorse_content;
}
