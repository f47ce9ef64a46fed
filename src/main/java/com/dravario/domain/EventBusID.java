/*
 * Defines three constant string keys, for login, quit and head-change events.
 */
package com.dravario.domain;

public class EventBusID {

	public static final String LOGIN_ACCOUNT = "login_account";
	public static final String QUIT_ACCOUTN = "quit_account";
	public static final String CHANGE_HEAD = "change_head";
}
