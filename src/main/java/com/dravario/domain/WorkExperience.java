/*
 * Holds one job entry of a resume: company, position, description, and start and end times as
 * strings.
 */
package com.dravario.domain;

import java.io.Serializable;

public class WorkExperience implements Serializable{

	private static final long serialVersionUID = 1L;
	public long experience_id;
	public String start_time;
	public String end_time;
	public String company_name;
	public String position;
	public String description;
}
