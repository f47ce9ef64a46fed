/*
 * Holds one comment on a feed post, naming both the writer and the user it replies to by uid, name
 * and picture, plus the text.
 */
package com.dravario.domain;

import java.io.Serializable;

public class CircleComment implements Serializable{

	private static final long serialVersionUID = 1L;
	public long comment_id;
	public long from_uid;
	public String from_username;
	public String from_user_profile_pic;
	public long to_uid;
	public String to_username;
	public String to_user_profile_pic;
	public String comment;
}
