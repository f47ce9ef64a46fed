/*
 * Holds one row of a conversation list: chat id and type, name and picture, latest message id and
 * text, update time, new-message setting and unread count.
 */
package com.dravario.domain;

import java.io.Serializable;

public class Chatting implements Serializable{

	private static final long serialVersionUID = 1L;
	public long chat_id;
	public long msg_id;
	public String chat_name;
	public String chat_profile_pic;
	public String content;
	public long update_at;
	public int push_chat_setting;//是否接收新消息提示 1-接收
	public int chat_type;//单聊还是群聊 1-单聊 2-群聊
	public int unread_count;
}
