/*
 * Holds one media report: its time, title, URL and the outlet's name.
 */
package com.dravario.domain;

import java.io.Serializable;

public class Report implements Serializable{

	private static final long serialVersionUID = 1L;
	public long report_time;
	public String report_title;
	public String report_url;
	public String media_name;
}
