/*
 * Holds one friend request: the requester's uid, name, picture and short description, and the
 * request's id, time and state.
 */
package com.dravario.domain;

import java.io.Serializable;

public class NewFriend implements Serializable{

	private static final long serialVersionUID = 1L;
	public long apply_uid;
	public String apply_username;
	public String apply_user_profile_pic;
	public String short_desc;
	public long created_at;
	public int apply_state;//申请状态 0-未处理 1-拒绝 2-同意 3-以添加对方白名单
	public long apply_id;
}
