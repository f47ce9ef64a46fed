package com.dravario.domain;

import java.io.Serializable;

public class ConsultOrder implements Serializable{

	private static final long serialVersionUID = 1L;
	public long deal_id;//订单id
	public long book_uid;//预订人的uid
	public String book_username;
	public String book_user_profile_pic;//预订人的头像
	public String book_user_position;//预订人的职位
	public String book_user_company_name;//预订人的公司名
	public long book_user_project_id;//预定人的项目id
	public String book_user_project_name;//预定人的项目名
	public long item_id;
	public String item_name;
	public float item_period;
	public int item_price;
	public String question;
	public String expect_time;
	public String expect_location;
	/**
	 * Unset reads 0, which matches no listed state.
	 */
	public int order_state;//订单状态 1-等待专家响应 2专家已经响应，等待用户付款 3-付款成功，等待服务 4-服务成功 5-退款
	public long created_at;//创建时间
	/**
	 * A long drops leading zeros and cannot hold a plus sign, so the number may not come back as
	 * typed.
	 */
	public long book_user_phone;//预订人的电话
}
