/*
 * Holds one comment about an expert: the writer with their project id and name, the user replied
 * to, the text and creation time.
 */
package com.dravario.domain;

import java.io.Serializable;

public class SpecialistDiscuss implements Serializable{

	private static final long serialVersionUID = 1L;
	public long comment_id;
	public long from_uid;
	public String from_username;
	public String from_user_profile_pic;
	public long from_user_project_id;
	public String from_user_project_name;
	public long to_uid;
	public String to_username;
	public String to_user_profile_pic;
	public String comment;
	public long created_at;
	
}
