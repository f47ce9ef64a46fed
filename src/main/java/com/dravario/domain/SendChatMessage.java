/*
 * Holds one chat message in flat form. It takes the fields that AcceptChatMessage, MsgBody and
 * MsgExt spread out and puts them in one object: ids, type codes, sender, interview, booking,
 * expert and order details, send state, time and box colour. Unlike most classes here, it does not
 * implement Serializable.
 */
package com.dravario.domain;

public class SendChatMessage {

	/**
	 * local_msgid sits beside msg_id, like MsgExt.local_msgid, so one message can carry both ids.
	 */
	public long local_msgid;
	
	public long msg_id;
	
	public String content;
	
	public int readed;          //是否已读
	
	public int msg_type;        //消息类型 1-文本消息 2-名片消息 3-专家消息 4-面试消息
	
	public int chat_type;       //聊天类型 1-好友 2-群聊
	
	public long chat_id;        //聊天id
	
	public long from_uid;    //消息发送者id
	
	public String from_username;
	
	public String from_user_profile_pic;
	
	public long invite_uid;
	
	public long job_id;
	
	public long redpacket_id;        //红包id
	
	public String text;                //文本
	
	public String system;
	
	public int state;                 // 面试消息状态
	
	public String job_name;           //面试的职位名称
	
	public String company_logo;
	
	public String company_name_desc;
	
	public String interview_subject;  //面试主题
	
	public String interview_time; 
	
	public String link_username;
	
	public String link_tel;
	
	public String interview_loc;      //面试地点
	
	public String remark;             //备注
	
	public long created_at;           //发送或者接收的时间
	
	public int issend; //消息发送状态： 0 失败 1成功 2发送中
	
	public long book_uid;
	
	public String book_user_profile_pic;
	
	public String book_username;
	
	public String pro_company;
	
	public String pro_position;
	
	public long pro_uid;
	
	public String pro_user_profile_pic;
	
	public String pro_username;
	
	public String pro_short_desc;
	
	public String pro_work_time;
	
	public long deal_id;
	
	public int order_state;
	
	public int box_type; //消息框的颜色 1-左框白色 2-右框绿色

	/**
	 * Six fields have getter and setter pairs: sender uid, name and picture, box type, content and
	 * read flag. These read and write the public fields directly with no checks, so a null string
	 * or any int is stored as given.
	 */
	public long getFrom_uid() {
		return from_uid;
	}

	public void setFrom_uid(long from_uid) {
		this.from_uid = from_uid;
	}

	public String getFrom_username() {
		return from_username;
	}

	public void setFrom_username(String from_username) {
		this.from_username = from_username;
	}

	public String getFrom_user_profile_pic() {
		return from_user_profile_pic;
	}

	public void setFrom_user_profile_pic(String from_user_profile_pic) {
		this.from_user_profile_pic = from_user_profile_pic;
	}

	public int getBox_type() {
		return box_type;
	}

	public void setBox_type(int box_type) {
		this.box_type = box_type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getReaded() {
		return readed;
	}

	public void setReaded(int readed) {
		this.readed = readed;
	}
	
}
