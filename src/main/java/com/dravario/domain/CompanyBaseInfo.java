/*
 * Holds a company's profile: id, name, logo, stage, size, city, type, location, product and
 * several descriptions. Every field except the id is a String, so start_at and employee_num are
 * never parsed here.
 */
package com.dravario.domain;

import java.io.Serializable;

public class CompanyBaseInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	public long company_id;
	public String company_name;
	public String company_desc;
	public String company_advantage;
	public String company_logo;
	public String company_name_desc;
	public String company_short_desc;
	public String start_at;
	public String company_stage;
	public String employee_num; 
	public String work_city;
	public String company_type;
	public String location;
	public String product_name;
}
