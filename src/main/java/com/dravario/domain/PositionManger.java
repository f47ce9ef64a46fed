/*
 * Holds one job posting as a list entry: title, salary, description, place, tags and a state code.
 * It also keeps long timestamps for creation, update, refresh, going offline and the deadline.
 */
package com.dravario.domain;

import java.io.Serializable;
import java.util.List;

public class PositionManger implements Serializable{

	private static final long serialVersionUID = 1L;
	public long job_id;
	public String job_title;
	public String salary;
	public String job_desc;
	public String location;
	public String work_city;
	public List<String> tags;
	public long update_at;
	public long created_at;
	public long last_offline_time;
	public long last_refresh_time;
	public int state;//职位状态 0-开启 1-下架
	public long deadline_time;
	
}
