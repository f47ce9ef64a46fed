/*
 * Holds one company or project record: a numeric company_id, with every other field a string,
 * including start_at and employee_num.
 */
package com.dravario.response;

public class CreateProjectResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    public long company_id;
    public String company_name;
    public String company_stage;
    public String location;
    public String company_short_desc;
    public String company_desc;
    public String company_advantage;
    public String company_logo;
    public String company_type;
    public String product_name;
    public String start_at;
    public String work_city;
    public String employee_num;
    public String company_name_desc;
}
