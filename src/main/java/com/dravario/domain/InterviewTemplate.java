/*
 * Holds interview contact name, phone, location and a remark, all as plain strings.
 */
package com.dravario.domain;

import java.io.Serializable;

public class InterviewTemplate implements Serializable{

	private static final long serialVersionUID = 1L;
	public String link_username;
	public String link_tel;
	public String interview_loc;
	public String remark;
}
