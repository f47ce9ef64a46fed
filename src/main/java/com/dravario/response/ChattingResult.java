/*
 * Adds the integers push_chat_setting and total_unread_count plus a list of Chatting entries to
 * BaseResult.
 */
package com.dravario.response;

import com.dravario.domain.Chatting;

import java.util.List;

public class ChattingResult extends BaseResult {

	private static final long serialVersionUID = 1L;
	public int push_chat_setting;
	public int total_unread_count;
	public List<Chatting> chattings;
}
