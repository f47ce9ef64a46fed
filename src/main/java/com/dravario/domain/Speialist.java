/*
 * Holds an expert's own profile: name, picture, position, company, pay account, work time,
 * availability, city and short and full descriptions, all as strings.
 */
package com.dravario.domain;

import java.io.Serializable;

public  class Speialist implements Serializable{

	private static final long serialVersionUID = 1L;
	public String pro_username;
	public String  pro_user_profile_pic;
	public String pro_position;
	public String pro_company;
	public String pay_account;
	public String pro_work_time;
	public String avaliable_time;
	public String pro_short_desc;
	public String pro_location;//专家所在城市
	public String pro_desc;
	
}
