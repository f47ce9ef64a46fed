/*
 * Checks a server for a newer app version, offers an update dialog, downloads the package and
 * hands it to the system installer. checkUpdate posts a request; the response is parsed into the
 * static versionInfo and compared with the installed version name, and if it is newer and external
 * storage is available, a dialog appears whose confirm button calls downloadApk. All state is
 * static, so each checkUpdate replaces the context, dialog and version info an earlier call
 * stored. Mode 0 is a quiet check gated by login and a weekly interval; mode 1 shows the dialog
 * directly and toasts up-to-date and network-failure results.
 */
package com.dravario.update;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dravario.R;
import com.dravario.dialog.DialogUtil;
import com.dravario.utils.CommonUtils;
import com.dravario.utils.DebugUtil;
import com.dravario.utils.ExternalStorageUtils;
import com.dravario.utils.UserProfileChecker;
import com.dravario.utils.net.ApiClient;
import com.dravario.utils.net.UidStringRequest;
import com.dravario.utils.sqlite.SdkPreferences;
import com.dravario.utils.sqlite.SqliteStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class ApkUpdateService {
	private static Context context;
	private static Dialog dialog;
	
	static VersionInfo versionInfo = null;
	/**
	 * Created when the class loads, so posted runnables run on the looper of the thread that
	 * loaded it.
	 */
	private static Handler handler = new Handler();

	static InputStream inputStream = null;
	static HttpURLConnection connection = null;
	static int resumeOffset = 0;

	/**
	 * Filled from the version response; file_size feeds both the dialog and the progress maximum.
	 * The private constructor limits creation to this class.
	 */
	public static class VersionInfo implements Serializable {
		public String version;
		public String description;
		public int file_size;

		private VersionInfo() {}
	}

	public static VersionInfo checkUpdate(final Context c, final int mode) {
		context = c;
		// A new queue is built on every call and kept in the static field.
		requestQueue = Volley.newRequestQueue(context);
		UidStringRequest request = new UidStringRequest(Request.Method.POST,
                "https://api.sampleapp.example/sys/version/lastest.json", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				handleResponse(response);
			}
			// Reads version, description and file_size from the parsed body; getIntValue gives 0
			// when file_size is absent, which downloadApk later replaces with its default maximum.
			public void handleResponse(String response) {
				JSONObject jsonObject = new JSONObject();
				jsonObject = JSON.parseObject(response);
				versionInfo = new VersionInfo();
				versionInfo.version = jsonObject.getString("version");
				versionInfo.description = jsonObject.getString("description");
				versionInfo.file_size = jsonObject.getIntValue("file_size");
				// *****版本检查*****//
				String currentVersion = getAppVersionName(c);
				// A missing installed version name ends the handler before anything is saved or
				// shown.
				if (currentVersion == null || currentVersion.trim().length() == 0) {
					System.out.println("Get Client Version Failed!");
					return;
				}
				// An empty server version ends silently in both modes, with no toast.
				if (!TextUtils.isEmpty(versionInfo.version)) {
					//保存最后获取的版本
					SqliteStore.INSTANCE.setUserConfig("usrconf_version", versionInfo.version, c);
					// The server version is saved before this check, so it is stored even when no
					// update is offered. The dialog needs both available storage and a strictly
					// lower installed version; otherwise mode 1 gets the up-to-date toast, even
					// when storage was the cause.
					if (ExternalStorageUtils.isSdCardAvailable()
							&& isVersionLower(currentVersion, versionInfo.version)) {
						// In mode 0 a failed interval or login check returns before the check time
						// is recorded below; any other mode shows the dialog at once.
						if(mode==0){
							if(!shouldCheckUpdate(c))
								return;
							//如果没有注册过，则不检查更新
							if(!UserProfileChecker.isUserLoggedIn(c))
								return;
							showUpdateDialog(versionInfo);
						}
						else{
							showUpdateDialog(versionInfo);
						}
						//记录检查版本时间
						SdkPreferences.setVersionCheck(c,System.currentTimeMillis());
					}else{
						if(mode==1)
							Toast.makeText(c, "已经是最新版本", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network errors are silent in mode 0.
				if(mode==1)
					Toast.makeText(c, "网络连接失败", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return ApiClient.buildParamMap();
			}
		};
		requestQueue.add(request);
		// The request is only queued here, so the returned value is what versionInfo held from an
		// earlier response, null on the first call; the new result arrives later through the
		// listener.
		return versionInfo;
	}

	protected static RequestQueue requestQueue;

	/**
	 * Uses the context saved by the last checkUpdate and keeps the dialog in a static field so
	 * clickListener can dismiss it.
	 */
	private static void showUpdateDialog(VersionInfo mInfo) {
		dialog = DialogUtil.showSizedUpdateDialog(context,
				mInfo.description,
				mInfo.file_size, clickListener);
		dialog.show();
	}

	/**
	 * Returns true when no check time is stored (0), recording the current time, or when at least
	 * a week has passed since the stored time. Example: a time stored six days ago gives a
	 * difference under WEEK_IN_MILLIS, so false.
	 */
	private static boolean shouldCheckUpdate(Context context) {
		boolean shouldUpdate = true;
		long last = SdkPreferences.getVersionCheck(context);
		if (last == 0) {
			shouldUpdate = true;
			long now = System.currentTimeMillis();
			SdkPreferences.setVersionCheck(context,now);
		} else {
			long now = System.currentTimeMillis();
			// 一周内不重复检查
			if (now - last < DateUtils.WEEK_IN_MILLIS) {
				shouldUpdate = false;
			}
		}
		return shouldUpdate;
	}

	/**
	 * Dispatches on the dialog's button ids; confirm downloads using the static context and
	 * versionInfo left by checkUpdate, cancel only dismisses.
	 */
	static View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_sure:
				Toast.makeText(context, "开始下载", 2).show();
				dialog.dismiss();
				downloadApk(context, versionInfo);
				break;
			case R.id.tv_cancel:
				dialog.dismiss();
				break;
			default:
				break;
			}
		}

	};

	// 获得客户端版本号
	public static String getAppVersionName(Context context) {
		// Returns null when the package lookup throws, which checkUpdate treats as a failed check.
		String versionName;
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
			DebugUtil.error(e.getMessage());
			versionName = null;
		}
		return versionName;
	}

	// 版本比较
	public static boolean isVersionLower(String v1, String v2) {
		if (v1 == null || v2 == null) {
			return false;
		}
		// 比较版本号
		String[] idxS1 = v1.split("\\.");
		String[] idxS2 = v2.split("\\.");
		int[] idx1 = new int[idxS1.length];
		int[] idx2 = new int[idxS2.length];
		for (int i = 0; i < idxS1.length; i++) {
			idx1[i] = Integer.valueOf(idxS1[i]);
		}
		for (int i = 0; i < idxS2.length; i++) {
			idx2[i] = Integer.valueOf(idxS2[i]);
		}

		if (idx1.length < 3 || idx2.length < 3) {
			return false;
		}
		// 目前只判断前三位
		for (int i = 0; i < 3; i++) {
			if (idx1[i] > idx2[i]) {
				return false;
			}
			if (idx1[i] < idx2[i]) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 2 * 1048576 = 2,097,152 bytes, the progress maximum used when file_size is 0.
	 */
	private static int defaultMaxSize = 2 * 1048576;

	/**
	 * Shows a non-cancelable horizontal progress dialog on the calling thread, then streams the
	 * package to external storage on the shared executor.
	 */
	protected static void downloadApk(final Context context, VersionInfo info) {
		try {
			final ProgressDialog progressDialog = new ProgressDialog(context);
			progressDialog
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage("正在下载更新");
			progressDialog.setCancelable(false);
			progressDialog.show();
			// The bar counts bytes, matching totalLen in the read loop.
			progressDialog.setMax(info.file_size == 0 ? defaultMaxSize
					: info.file_size);

			CommonUtils.executor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						URL url = new URL("https://api.sampleapp.example/sys/apk/lastest");
						connection = (HttpURLConnection) url.openConnection();
						connection.setRequestProperty("User-Agent",
								"PacificHttpClient");
						if (resumeOffset > 0) {
							connection.setRequestProperty("RANGE",
									"bytes=currentSize + -");
						}
						connection.setConnectTimeout(10000);
						connection.setReadTimeout(20000);
						// A 404 goes to the catch branch and any other non-200 code to the else
						// branch; both dismiss the dialog and toast the same failure on the
						// handler's thread.
						if (connection.getResponseCode() == 404) {
							throw new Exception("fail!");
						}
						if (connection.getResponseCode() == 200) {
							inputStream = connection.getInputStream();
							File file = new File(
									Environment.getExternalStorageDirectory(),
									"sampleapp.apk");
							FileOutputStream fileOutputStream = new FileOutputStream(
									file);
							byte[] buffer = new byte[1024];
							int len;
							int totalLen = 0;
							// Reads up to 1 KB per pass and sets the progress to the running byte
							// total.
							while ((len = inputStream.read(buffer)) != -1) {
								fileOutputStream.write(buffer, 0, len);
								totalLen += len;
								progressDialog.setProgress(totalLen);
							}
							fileOutputStream.close();
							inputStream.close();
							installApk(file, context);// 安装apk
							progressDialog.dismiss();
							return;
						} else {
							handler.post(new Runnable() {
								@Override
								public void run() {
									progressDialog.dismiss();
									Toast.makeText(context, "下载失败",
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					} catch (Exception e1) {
						Log.e("UPDATE VERSION", "DOWNLOAD FAILED", e1);
						handler.post(new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();
								Toast.makeText(context, "下载失败",
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			});
		} catch (Exception e) {
			// Covers failures before the worker starts, such as showing the progress dialog or
			// submitting the task.
			Log.e("UPDATE VERSION", "DOWNLOAD FAILED", e);
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Opens the file with a VIEW intent of the package-archive type in a new task, then kills the
	 * current process, so nothing after this call in the caller runs.
	 */
	private static void installApk(File file, Context context) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
