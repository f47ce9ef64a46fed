/*
 * Holds one education entry of a resume; start and end times are kept as strings, not timestamps.
 */
package com.dravario.domain;

import java.io.Serializable;

public class EduExperience implements Serializable{

	private static final long serialVersionUID = 1L;
	public long education_id;
	public String start_time;
	public String end_time;
	public String college_name;
	public String major;
	public String degree;
	public String description;
}
