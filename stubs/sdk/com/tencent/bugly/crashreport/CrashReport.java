/*
 * Stand-in for the Bugly crash-report SDK (com.tencent.bugly.crashreport.CrashReport), which is
 * served only as an AAR with native libraries for Android devices: reports nothing.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

	/**
	 * Does nothing: no crash reports are collected or sent.
	 */
	public static void initCrashReport(Context context, String appId, boolean isDebug) {
	}
}
