/*
 * Holds the payload of a chat message: sender details, fields for bookings, jobs, experts, red
 * packets and orders, the content and box colour. AcceptChatMessage nests it as msg_body.
 */
package com.dravario.domain;

import java.io.Serializable;

public class MsgBody implements Serializable{

	public long book_uid;
	public String book_user_profile_pic;
	public String book_username;
	public long deal_id;
	public long from_uid;    //消息发送者id
	public String from_user_profile_pic;
	public String from_username;
	
	public long invite_uid;
	
	public long job_id;
	public String job_name;
	
	public String pro_company;
	public String pro_position;
	
	public long pro_uid;
	public String pro_user_profile_pic;
	public String pro_username;
	public String pro_short_desc;  //一句话描述
	public String pro_work_time;  //工龄
	
	public long redpacket_id;     //红包消息id
	
	public String company_logo;
	public String company_name_desc;
	
	public int order_state;
	
	public String content;
	
	public int box_type; //消息框的颜色 1-左框白色 2-右框绿色
	
	/**
	 * Interview details and a message state sit in this nested MsgExt, not on the body itself.
	 */
	public MsgExt msg_ext;
	
	
}
