/*
 * Holds one of the user's bookings with an expert: the expert's id, phone, name, picture and
 * description, the item, time, place, question and state.
 */
package com.dravario.domain;

import java.io.Serializable;

public class MySpeialist implements Serializable{

	private static final long serialVersionUID = 1L;
	public long deal_id;
	public long pro_uid;
	public long pro_phone;//专家的电话
	public String pro_username;
	public String  pro_user_profile_pic;
	public String pro_short_desc;
	public long item_id;
	public String item_name;
	/**
	 * The period is a float and the price an int, the same types ItemList uses.
	 */
	public float item_period;
	public int item_price;
	public String expect_time;
	public String question;
	public String expect_location;
	public int book_state;//订单状态 1-等待响应 2 待付款 3-付款成功，等待服务 4-服务成功 5- 订单失效
	public long created_at;
	public long uid;
}
