/*
 * Holds one member of a group chat: the group, member and user ids, name and picture.
 */
package com.dravario.domain;

import java.io.Serializable;

public class GroupMember implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public long uid;
	public long group_id;
	public long member_id;
	public String username;
	public String user_profile_pic;
}
