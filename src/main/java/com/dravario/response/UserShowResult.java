/*
 * Serializable profile record: ids, creation time, name, descriptions, company and role fields,
 * gender and age as ints, oid fields, invite and friendship flags, Project lists and a nested
 * ResumeData. Because both_friends_list holds further UserShowResult objects, serializing one
 * profile also writes every nested profile.
 */
package com.dravario.response;

import com.dravario.domain.Project;
import com.dravario.domain.ResumeData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserShowResult extends BaseResult implements Serializable{
	private static final long serialVersionUID = 1L;
	public long uid;
	public String user_profile_pic;
	public long created_at;
	public String username;
	public String description;
	public String user_short_desc;
	public String company_name;
	public String position;
	public int role_type;
	public int gender;
	public int age;
	public long company_id;
	public int oid_type;
	public String oid;
	public long invite_code; // 邀请码
	public int has_pro_invited; // 是否已注册
	public boolean is_exist; // 是否已经创建工作经验
	public boolean is_complete; // 工作经验是否完善
	public boolean is_friend; // 是否为好友
	public int pro_invite_num; // 邀请工作人数
	public List<Project> endorse_pos_list;
	public List<Project> post_pos_list;
	public ArrayList<UserShowResult> both_friends_list;
	public ResumeData resume_data;
}
