/*
 * Starts NoticeService whenever this receiver gets a broadcast, without checking the intent's
 * action.
 */
package com.dravario.notice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, NoticeService.class));
	}
	
}
