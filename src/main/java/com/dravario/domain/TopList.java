/*
 * Holds one entry with a reference id, a URL, a picture URL and a schema code.
 */
package com.dravario.domain;

import java.io.Serializable;

public class TopList implements Serializable{

	public long refer_id;
	public String show_url;
	public int schema;//点击跳转的频道
	public String picurl;
}
