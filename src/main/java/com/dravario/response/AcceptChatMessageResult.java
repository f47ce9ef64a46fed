/*
 * Adds to BaseResult's status a list of AcceptChatMessage entries and a long max_since_id value.
 */
package com.dravario.response;

import com.dravario.domain.AcceptChatMessage;

import java.util.List;

public class AcceptChatMessageResult extends BaseResult{
	private static final long serialVersionUID = 1L;
	public long max_since_id;
	public List<AcceptChatMessage> acceptChatMessages;
}
