/*
 * Holds one feed post: its author, text, time, like, comment and view counts, and its comments as
 * CircleComment entries. It can also describe an item the post points to.
 */
package com.dravario.domain;

import java.io.Serializable;
import java.util.List;

public class Circle implements Serializable{

	private static final long serialVersionUID = 1L;
	public long status_id;
	public long uid;
	public String username;
	public String user_profile_pic;
	public long created_at;
	public String text;
	public int is_liked;//判断是否已经点赞 1-是
	public int comment_count;//评论数
	public int like_count;//点赞数
	/**
	 * view_count is a String, unlike the int counts beside it, so it cannot be summed or compared
	 * as a number without parsing.
	 */
	public String view_count;//浏览数
	public List<CircleComment> comment_list;
	
	public String refer_title;
	public long refer_id;//职位id/项目id
	public String refer_desc;
	public int refer_schema;
	public String refer_profile_pic;
}
