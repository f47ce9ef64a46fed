/*
 * A serializable contact bean: uid, username and picture URL are public fields that also have
 * getters and setters, while the index letter is private and reachable only through its accessors.
 */
package com.dravario.domain;

import java.io.Serializable;

/**
 * A contact from friends_list, with the letter it is sorted and indexed under ("A".."Z" or "#").
 */
public class SortModel implements Serializable {

	private static final long serialVersionUID = 1L;
	public long uid;
	public String username;
	public String user_profile_pic;
	/**
	 * Nothing in this class fills it; it stays null until setSortLetters is called.
	 */
	private String sortLetters;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUser_profile_pic() {
		return user_profile_pic;
	}

	public void setUser_profile_pic(String user_profile_pic) {
		this.user_profile_pic = user_profile_pic;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
