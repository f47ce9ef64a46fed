/*
 * Both logging methods ignore every argument and return 0 without producing any output.
 */
package com.dravario.utils;

import java.util.Calendar;

public final class LogStub {

	private static final Calendar epochCalendar = Calendar.getInstance();

	static {
		epochCalendar.set(2012, 0, 0, 0, 0, 0);
	}

	public static int logVerbose(String tag, String msg, Object... params) {
		return 0;
	}

	public static int logDebug(String tag, String msg, Object... params) {
		return 0;
	}

}
