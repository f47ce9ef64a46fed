/*
 * Shows error toasts through a handler on the context's main looper, throttled per message code in
 * a shared map. showError uses only code 0x9999: it posts the text unless the last post for that
 * code was within 5 seconds, and the handler shows msg.obj as a short toast.
 */
package com.dravario.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.concurrent.ConcurrentHashMap;

public class ErrorTipsManager {

	// 按消息类型记录上次提示的时间，5秒内不重复提示
	public static ConcurrentHashMap<Integer,Long> lastShownTimes = new ConcurrentHashMap<Integer,Long>();
	
	public static void showError(Context context, String msg){
		Long lastShownTime = lastShownTimes.get(0x9999);
		// The gap must exceed 5000 ms: after a post at time t, a call at t + 5000 is dropped and
		// one at t + 5001 posts.
		if(lastShownTime == null || System.currentTimeMillis() - lastShownTime > 5 * 1000){
			lastShownTimes.put(0x9999, System.currentTimeMillis());
			Message m=new MErrHandler(context).obtainMessage(0x9999);
			m.obj=msg;
			m.sendToTarget();
		}
	}
	
	private static class MErrHandler extends Handler {
		
		Context context;
		
		public MErrHandler(Context context) {
			super(context.getMainLooper());
			this.context=context;
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0x9873:
				if(this.context != null){
					Toast.makeText(this.context, "", Toast.LENGTH_SHORT).show();
				}
				break;
			case 0x9874:
				if(this.context != null){
					Toast.makeText(this.context, "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
				}
				break;
			case 0x9875:
				if(this.context != null){
					Toast.makeText(this.context, "", Toast.LENGTH_SHORT).show();
				}
				break;
			case 0x9999:
				String errorTxt=(String)msg.obj;
				if(this.context != null){
					Toast.makeText(this.context, errorTxt, Toast.LENGTH_SHORT).show();
				}
				break;
			
			}
		}
		
	}
}
