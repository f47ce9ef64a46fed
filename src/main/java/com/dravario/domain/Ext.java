/*
 * Carries a chat id and its unread count; PushData nests one as ext.
 */
package com.dravario.domain;

import java.io.Serializable;

public class Ext implements Serializable{

	public long chat_id;
	public int unread_count;
}
