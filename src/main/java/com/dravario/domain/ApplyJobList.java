package com.dravario.domain;

import java.io.Serializable;

public class ApplyJobList implements Serializable{

	private static final long serialVersionUID = 1L;
	public long apply_id;
	public long uid;
	public String username;
	public long created_at; //申请时间
	public String work_city;//工作城市
	public String gender;//性别
	/**
	 * An unset state reads 0, the waiting state; values outside 0-3 are not rejected.
	 */
	public int state;//申请状态 0-等待处理 1-拒绝 2-接受 3-面试
	public String total_work_time;
	public String user_company_name;
	public String position;//定制工作头衔
	public String job_title;//职位
}
