/*
 * Holds one founder of the company given by company_id, with name, picture and description.
 */
package com.dravario.domain;

import java.io.Serializable;

public class CompanyFounder implements Serializable{

	private static final long serialVersionUID = 1L;
	public long company_id;
	public String founder_username;
	public String founder_user_profile_pic;
	public String founder_desc;
}
