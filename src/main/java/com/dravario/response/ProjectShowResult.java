/*
 * Flat record joining a user (uid, name, picture, description) with a company (id, name, logo,
 * descriptions, city, stage, type, location), plus update_at, favor, view and comment counts, and
 * nested lists of Comment and Job entries.
 */
package com.dravario.response;

import com.dravario.domain.Comment;
import com.dravario.domain.Job;

import java.util.List;

public class ProjectShowResult extends BaseResult {
	private static final long serialVersionUID = 1L;
	public long uid;
	public String user_profile_pic;
	public String username;
	public String user_desc;
	public long company_id;
	public String company_name;
	public String company_logo;
	public String company_desc;
	public String company_short_desc;
	public String work_city;

	public String position;
	public String product_name;
	public String company_stage;
	public String company_type;
	public String location;
	public long update_at;
	public String endorse_summary;
	public int favor_count;
	public int view_count;
	public int cmt_count;
	public String company_advantage;
	public String company_name_desc;
	public List<Comment> comment_list;
	public List<Job> job_list;
}
