/*
 * Holds a short expert profile: uid, name, picture, a one-line and a full description.
 */
package com.dravario.domain;

import java.io.Serializable;

public class PlayDravaRioPro implements Serializable{

	private static final long serialVersionUID = 1L;
	public long uid;
	public String pro_username;
	public String pro_user_profile_pic;
	public String pro_short_desc;
	public String pro_desc;
}
