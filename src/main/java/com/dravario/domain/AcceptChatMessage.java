package com.dravario.domain;

/**
 * Not Serializable, although its msg_body is Serializable.
 */
public class AcceptChatMessage {

	public long msg_id;
	public long chat_id;    
	public int msg_type;   //1-文本 2-名片 3-专家 4-面试
	public int chat_type;   //1-单聊 2-群聊
	public long created_at;
	/**
	 * Unset reads 0, which this status code treats as a failed send.
	 */
	public int issend; //消息发送状态： 0 失败 1成功 2发送中
	public MsgBody msg_body;
	public int readed;
	public String dateStr;
	public long location_id;
}
