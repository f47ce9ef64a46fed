/*
 * Holds one chat message: ids, creation time, content, integer message and conversation types, and
 * the sender's name and picture.
 */
package com.dravario.response;

public class SendChatMessageResult extends BaseResult{
	private static final long serialVersionUID = 1L;
	public long msg_id;
	public long created_at;
	public String content;
	public int msg_type;
	public int conv_type;
	public long from_uid;
	public String from_username;
	public String from_user_profile_pic;

	
}
