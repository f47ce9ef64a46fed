/*
 * Flat serializable record for one consult order: numeric ids, phones, state, price and
 * created_at, a float item_period, the is_pro flag, and strings for the names, pictures,
 * descriptions, question, location and time.
 */
package com.dravario.response;

import java.io.Serializable;

public class ConsultOrderInfoResult extends BaseResult implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public int book_state;
    public long item_id;
    public long book_uid;
    public String book_user_profile_pic;
    public long book_user_phone;
    public String pro_short_desc;
    public String book_username;
    public String question;
    public float item_period;
    public String item_name;
    public String expect_location;
    public long pro_uid;
    public long created_at;
    public String expect_time;
    public String pro_username;
    public long deal_id;
    public long pro_phone;
    public boolean is_pro;
    public String book_user_description;
    public String pro_user_profile_pic;
    public int item_price;
}
