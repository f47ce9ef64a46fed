/*
 * Holds one group's ids, name, description, creation time, and the owner's name and picture.
 */
package com.dravario.response;

public class GroupResult extends BaseResult{
	private static final long serialVersionUID = 1L;
	public long group_id;
	public String group_desc;
	public String group_name;
	public long owner_uid;
	public long created_at;
	public String owner_username;
	public String owner_user_profile_pic;
	
}
