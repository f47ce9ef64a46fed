/*
 * Holds extra message data: a text, a state code, a local message id, interview subject, time,
 * place, contact and remark, and a job id.
 */
package com.dravario.domain;

import java.io.Serializable;

public class MsgExt implements Serializable{

	public String text;     //消息
	public int state;       //消息状态 1-接受 2-拒绝 3-同意发送简历 10-白名单
	
	public long local_msgid;
	public String interview_subject;
	public String interview_time;
	public String interview_loc;
	public String link_username;
	public String link_tel;
	public String remark;
	
	public long job_id;
	
	
}
