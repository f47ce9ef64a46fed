/*
 * Flat record for one job and its company: numeric ids and update_at, text fields, inviter
 * details, favor and view counts, a float draw_value with an integer draw_state, tag strings and
 * Endorse entries. Serialization needs the runtime List implementations and their elements to be
 * serializable as well.
 */
package com.dravario.response;

import com.dravario.domain.Endorse;

import java.util.List;

public class JobInfoResult extends BaseResult {
    private static final long serialVersionUID = 1L;
    public long job_id;
    public long company_id;
    public String company_logo;
    public String product_name;
    public String company_name;
    public String company_short_desc;
    public String company_desc;
    public String company_advantage;
    public String job_desc;
    public String job_title;
    public String salary;
    public String company_type;
    public String company_stage;
    public String location;
    public String work_city;
    public String employee_num;
    public long update_at;
    public String endorse_summary;
    public long invite_uid;
    public String invite_username;
    public String invite_user_profile_pic;
    public String invite_user_short_desc;
    public int favor_count;
    public int view_count;
    public float draw_value;
    public List<String> tags;
    public int draw_state;
    public List<Endorse> endorse_list;
}
