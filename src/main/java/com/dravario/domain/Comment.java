/*
 * Holds one comment: its id, the writer's uid, name and picture, the text and its creation time.
 */
package com.dravario.domain;

import java.io.Serializable;

public class Comment implements Serializable{

	private static final long serialVersionUID = 1L;
	public long comment_id;
	public long from_uid;
	public String from_username;
	public String from_user_profile_pic;
	public String comment;
	public long created_at;
}
