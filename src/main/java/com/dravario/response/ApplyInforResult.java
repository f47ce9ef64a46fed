/*
 * Serializable holder for one application record: ids, timestamp and state as numbers, user and
 * job fields as strings, and a nested ResumeData.
 */
package com.dravario.response;

import com.dravario.domain.ResumeData;

public class ApplyInforResult extends BaseResult{
	private static final long serialVersionUID = 1L;
	public long apply_id;
	public long created_at;
	public String user_profile_pic;
	public long uid;
	public int state;
	public String username;
	public String gender;
	public String total_work_time;
	public String job_title;
	public String work_city;
	public String company_name;
	public String position;
	public ResumeData resume_data;
}
