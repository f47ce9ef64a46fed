/*
 * Logging and toast helpers, mostly under the fixed tag lucky_club. Debug output appears only
 * while level is DEBUG; error skips a null message and logError skips a null throwable. showToast
 * posts the text to a handler bound to the context's main looper, so it can be called from any
 * thread and the toast is shown on the UI thread.
 */
package com.dravario.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

public class DebugUtil {

	public enum LOG_LEVEL {
		DEBUG, INFO, WARN, ERROR
	}

	public static LOG_LEVEL level = LOG_LEVEL.DEBUG;
    public static boolean enabled = true;
	public static boolean toastEnabled = false;
	
	public static void showToast(Context context, String msg) {
		Message m=new MDebugHandler(context).obtainMessage();
		m.obj=msg;
		m.sendToTarget();
	}
	
	public static void debug(String msg) {
        debugWithTag("lucky_club", msg);
	}

    public static void debugWithTag(String tag, String msg) {
		if(LOG_LEVEL.DEBUG.equals(level)) {
			Log.d(tag, msg);
		}
	}

	public static void error(String msg) {
		if(msg != null) {
			Log.e("lucky_club", msg);
		}
	}

	public static void logError(String msg, Throwable e) {
		if(e != null) {
            Log.e("lucky_club", msg, e);
        }
	}

    public static void logErrorWithTag(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
	private static class MDebugHandler extends Handler {
		
		Context context;
		public MDebugHandler(Context context) {
			super(context.getMainLooper());
			this.context=context;
		}
		
		@Override
		public void handleMessage(Message msg) {
			String errorTxt=(String)msg.obj;
			Toast.makeText(context, errorTxt, Toast.LENGTH_LONG).show();
		}
		
	}
}
