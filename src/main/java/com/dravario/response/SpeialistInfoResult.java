/*
 * Flat record for one specialist: uid, an integer is_favored, order and comment counts, float
 * evaluate_rate and pro_period, integer pro_price, descriptive strings, and lists of ItemList and
 * SpecialistDiscuss entries.
 */
package com.dravario.response;

import com.dravario.domain.ItemList;
import com.dravario.domain.SpecialistDiscuss;

import java.util.List;

public class SpeialistInfoResult extends BaseResult{
    private static final long serialVersionUID = 1L;

    public long uid;
    public int is_favored;
    public int order_count;
    public String pro_work_time;
    public String user_short_desc;
    public String pro_location;
    public float evaluate_rate;
    public String pro_username;
    public List<ItemList> item_list;
    public List<SpecialistDiscuss> comment_list;
    public String pro_desc;
    public int cmt_count;
    public String pro_position;
    public String pro_company;
    public float pro_period;
    public String pro_user_profile_pic;
    public int pro_price;
    public String pro_short_desc;
    public String avaliable_time;
}
