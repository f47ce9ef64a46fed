/*
 * Holds one job posting with its tags, endorsements, view and favor counts and update time. It
 * also holds a flat copy of the company's profile fields, the same names that CompanyBaseInfo
 * uses.
 */
package com.dravario.domain;

import java.io.Serializable;
import java.util.List;

public class Job implements Serializable{

	private static final long serialVersionUID = 1L;
	public long job_id;
	public String job_title;
	public String salary;
	public String job_desc;
	public List<String> tags;
	public List<Endorse> endorse_list;
	public String endorse_summary;
	public int view_count;//浏览数
	public int favor_count;//收藏数
	/**
	 * This is a long timestamp, while Discover keeps a field of the same name as a String.
	 */
	public long update_at; //职位更新时间
	public long company_id;
	public String company_name;
	public String company_logo;
	public String company_short_desc;
	public String company_desc;
	public String company_advantage;
	public String company_stage;//大A轮
	public String employee_num;//员工人数
	public String work_city;//工作城市
	public String company_type;//创业公司
	public String location;//工作地点
	public String company_name_desc;
	public String product_name;
	
	
}
