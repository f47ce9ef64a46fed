/*
 * Holds one saved expert entry: the favor record id, the expert's uid, name, picture, location and
 * short description, and its creation time.
 */
package com.dravario.domain;

import java.io.Serializable;

public class CollectionMySpeialist implements Serializable{

	private static final long serialVersionUID = 1L;
	public long favor_id;
	public long pro_uid;
	public String pro_username;
	public  String pro_user_profile_pic;
	public String pro_location;
	public String pro_short_desc;
	public long created_at;
}
