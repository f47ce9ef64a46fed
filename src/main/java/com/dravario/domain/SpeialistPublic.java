/*
 * Holds an expert's public page: profile fields, item tags, a list of ItemList entries, order
 * count and update time, plus a type code.
 */
package com.dravario.domain;

import java.io.Serializable;
import java.util.List;

public class SpeialistPublic implements Serializable{

	private static final long serialVersionUID = 1L;
	public long uid;
	public String avaliable_time;
	public String pro_username;
	public String  pro_user_profile_pic;
	public String pro_location;
	public String pro_position;
	public String pro_company;
	public String pro_work_time;
	public String pro_desc;
	public String pro_short_desc;
	public String user_short_desc;
	public List<String> item_tag_list;
	public List<ItemList> item_list;
	public int order_count;
	public long update_at;
	/**
	 * type starts at 0, the first listed code, for every new instance until it is set.
	 */
	public int type = 0;//0-游侠 1-项目 2-bp 3-搜索游侠显示
	
}
