/*
 * Runs a background polling loop that posts the stored since id to the push endpoint through a
 * Volley queue and passes parsed results to PushNotifier. onStartCommand starts one worker thread
 * per service instance, and run waits 15 seconds and then polls repeatedly, sleeping between
 * polls. The sleep intervals are shared between the worker thread and the Volley response
 * callback: 30 s on Wi-Fi and 120 s otherwise, cut to 10 s and 15 s after a response carries
 * items. Polls are skipped while the app is in the foreground or no user is logged in.
 */
package com.dravario.notice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dravario.response.PushResult;
import com.dravario.response.ResponseParser;
import com.dravario.response.ServiceMap;
import com.dravario.utils.CollectionUtils;
import com.dravario.utils.CommonUtils;
import com.dravario.utils.LogStub;
import com.dravario.utils.UserProfileChecker;
import com.dravario.utils.net.ApiClient;
import com.dravario.utils.net.NetworkUtils;
import com.dravario.utils.net.UidStringRequest;

import java.io.IOException;
import java.util.Map;

/**
 * 后台服务
 *
 */
public class NoticeService extends Service implements Runnable {

	private RequestQueue requestQueue;

	private Thread workerThread = null;
	
	/**
	 * Milliseconds to sleep after a poll on Wi-Fi; the response callback resets it to 30000 on an
	 * empty result and lowers it to 10000 when items arrive.
	 */
	private long wifiInterval = 30000;
	
	private long nonWifiInterval = 120000;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		requestQueue = Volley.newRequestQueue(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {

		// The null check keeps repeated start commands from creating more than one polling thread.
		if(workerThread == null){
			workerThread = new Thread(this);
			workerThread.start();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void run() {
		
		try {
			Thread.sleep(15000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		for (;;) {
			try {
				// Exceptions from fetchPush are caught here so one failed poll does not leave the
				// loop.
				try {
					fetchPush();
				} catch (Exception e) {
				}
				if (NetworkUtils.isWifiConnected(this)) {
					Thread.sleep(wifiInterval);
				}
				else {
					Thread.sleep(nonWifiInterval);
				}

			} catch (Exception e) {
				Log.e("notice_center", e.getMessage());
			}
		}
		
	}
	
	private void fetchPush() {
		// Read before the guard and captured by getParams, so the request sends the value loaded
		// for this poll.
		final long sinceId = SinceIdStore.loadSinceId(this);
		if (CommonUtils.isAppInForeground() || ! UserProfileChecker.isUserLoggedIn(getApplication())) {
			return;
		}
		UidStringRequest request = new UidStringRequest(Request.Method.POST, "https://api.notice.example/push/get.json", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LogStub.logVerbose("notice_debug", response+"推送");
				PushResult pushResult = (PushResult) ResponseParser.parseResponse(ServiceMap.PUSH, response);
				if (pushResult != null) {
					
					// Example: a result with three items switches to 10 s on Wi-Fi and 15 s
					// otherwise, until an empty result restores 30 s and 120 s.
					if (CollectionUtils.isEmpty(pushResult.datas)) {
						wifiInterval = 30000;
						nonWifiInterval = 120000;
					}
					else {
						wifiInterval = 10000;
						nonWifiInterval = 15000;
					}

					try {
						handlePushResult(pushResult);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}){
			protected Map<String,String> getParams() throws com.android.volley.AuthFailureError {
				Map<String, String> params = ApiClient.buildParamMap();
				params.put("max_since_id", sinceId + "");
				LogStub.logVerbose("notice_debug", sinceId + "");
				return params;
			};
		};
		requestQueue.add(request);
	}
	
	private void handlePushResult(PushResult pushResult) throws IOException {

		// Saved even when datas is empty, so the next poll sends whatever max_since_id this
		// response returned.
		SinceIdStore.saveSinceId(this, pushResult.max_since_id);

		if (!CollectionUtils.isEmpty(pushResult.datas)) {
			PushNotifier.showPushNotifications(this, pushResult.datas);
		}
	}

}
