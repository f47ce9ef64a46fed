/*
 * Holds one discover entry: a user's details, job description, endorsements with a summary, and
 * favor, comment and view counts. It also holds a flat copy of company fields that match those in
 * CompanyBaseInfo.
 */
package com.dravario.domain;

import java.io.Serializable;
import java.util.List;

public class Discover implements Serializable {

	private static final long serialVersionUID = 1L;
	public long uid;
	public String username;
	public String user_profile_pic;
	public String user_desc;
	/**
	 * update_at is a String here, while Job and Project keep a field of the same name as a long.
	 */
	public String update_at;
	public String job_desc;
	public List<Endorse> endorse_list;
	public String endorse_summary;
	public int favor_count;//收藏数
	public int cmt_count;//评论数
	public long company_id;
	public String company_logo;
	public String company_short_desc;
	public String company_desc;
	public String company_advantage;
	public String company_stage;
	public String employee_num;
	public String work_city;
	public String company_type;
	public String location;
	public String product_name;
	public int view_count;//浏览数
	
}
