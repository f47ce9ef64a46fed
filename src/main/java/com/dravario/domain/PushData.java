/*
 * Holds one push notification: id, title, text, a URL, an int ext_type and a nested Ext.
 */
package com.dravario.domain;

import java.io.Serializable;

public class PushData implements Serializable{

	private static final long serialVersionUID = 1L;
	public long push_id;
	public String push_title;
	public String push_text;
	public String show_url;
	public int ext_type; 
	public Ext ext;
}
