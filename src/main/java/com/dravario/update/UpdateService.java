/*
 * Downloads the app package as a started service and reports progress in a status-bar notification
 * with id 0. onStartCommand resets the counters, sets the target directory and file, posts a first
 * notification and starts a thread running DownloadRunnable. That thread calls download, which
 * streams the response into the file and refreshes the notification in 10% steps, then sends
 * message 0 or 1 to the handler. On success the handler posts the file on the default EventBus,
 * removes the notification and stops the service; on failure it shows a failed notification.
 */
package com.dravario.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.dravario.R;
import com.dravario.activity.MainActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {

	private File downloadDir = null;// 下载目录
	private File apkFile = null;// apk文件

	private NotificationManager notificationManager = null;// 通知管理器
	private Notification notification = null;// 通知

	private Intent intent = null;
	private PendingIntent pendingIntent = null;

	/**
	 * Per-download state shared by onStartCommand and the download thread; progress is the bar
	 * value, growing in steps of 10.
	 */
	int progress = 0;
	int resumeOffset = 0;
	long bytesRead = 0;
	int contentLength=0;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 初始化变量
		progress = 0;
		resumeOffset = 0;
		bytesRead = 0;
		contentLength = 0;
		// 检查sd卡是否准备好
		boolean sdCard = Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
		// Without mounted storage, downloadDir and apkFile keep earlier values, null on the first
		// start; the download thread then throws on them and posts message 1.
		if (sdCard) {
			// 初始化目录
			downloadDir = new File(Environment.getExternalStorageDirectory(),
					UpdateConfig.apkPath);
			apkFile = new File(downloadDir.getPath(), "sampleapp.apk");// 给即将下载的apk一个名字
		}

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();

		this.intent = new Intent(this,MainActivity.class);
		// 设置通知栏显示内容
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = "开始下载";
		notification.setLatestEventInfo(this, "示例", "0%", pendingIntent);
		// 发出通知
		notificationManager.notify(0, notification);

		// 开启一个新的线程下载
		new Thread(new DownloadRunnable()).start();
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Runs handleMessage on the thread that created the service.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// The finished file is posted on the default EventBus before the notification is
			// removed and the service stops.
			case 0:
				// 下载完成
				EventBus.getDefault().post(apkFile);
				notificationManager.cancel(0);
				stopSelf();
				break;
			// Failure keeps the service running and only replaces the notification text.
			case 1:
				// 下载失败
				notification.setLatestEventInfo(UpdateService.this, "示例",
						"下载失败", pendingIntent);
				notificationManager.notify(0, notification);
				break;
			// Any other code only stops the service.
			default:
				stopSelf();
			}
		}
	};
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	class DownloadRunnable implements Runnable {
		/**
		 * The message is obtained when the runnable is constructed in onStartCommand, and is
		 * reused for either outcome.
		 */
		Message message = handler.obtainMessage();

		@Override
		public void run() {
			message.what = 0;
			try {
				// 判断目录和文件是否存在
				if (!downloadDir.exists()) {
					downloadDir.mkdirs();
				}
				if (!apkFile.exists()) {
					apkFile.createNewFile();
				}
				// A download returning 0 bytes sends no message, so the service stays started with
				// its last notification.
				if (download("https://api.sampleapp.example/sys/apk/lastest", apkFile) > 0) {
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				message.what = 1;// 下载失败
				handler.sendMessage(message);
			}
		}

	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Registered here and unregistered in onDestroy, so onEvent gets String events only while
		// the service exists.
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 下载方法
	 * 
	 * @param urlLink  文件url
	 * @param file  下载到本地的文件
	 */
	   public long download(String urlLink, File file) throws Exception {
	        // Opens the URL, throws on 404 and copies the body into file with append off,
	        // overwriting any earlier content. Returns the bytesRead field, which onStartCommand
	        // resets before each run.
	        HttpURLConnection connection = null;
	        InputStream inStream = null;
	        FileOutputStream fs = null;

	        URL url = new URL(urlLink);
	        try {
	            connection = (HttpURLConnection) url.openConnection();

	            connection.setRequestProperty("User-Agent", "PacificHttpClient");
	            if (resumeOffset > 0) {
	                connection.setRequestProperty("RANGE", "bytes=currentSize + -");
	            }
	            connection.setConnectTimeout(10000);
	            connection.setReadTimeout(20000);
	            // Read before the response code check; it is -1 when the server sends no length,
	            // and 0 makes the percent division throw ArithmeticException, reported as a
	            // failure.
	            contentLength = connection.getContentLength();
	            if (connection.getResponseCode()==404) {
	                throw new Exception("fail!");
	            }
	            inStream = connection.getInputStream();
	            fs = new FileOutputStream(file, false);

	            byte[] buffer = new byte[4096];
	            int length;
	            while ((length = inStream.read(buffer)) != -1) {
	                fs.write(buffer, 0, length);
	                bytesRead += length;
	                // 进度每增加10%刷新一次通知
	                if(progress == 0 || (int) (bytesRead * 100 / contentLength) - 10 > progress) {
	                    progress += 10;
	                    notification.setLatestEventInfo(UpdateService.this,"正在下载",(int) (bytesRead * 100 / contentLength) + "%",pendingIntent);
	                    
	                    notification.contentView = new RemoteViews(getPackageName(), R.layout.notice_update);
	                    notification.contentView.setTextViewText(R.id.notify_updata_values_tv, "正在下载示例");

	                    // A first update below 1% shows 10% to match the bar's first step of 10.
	                    if ((int) (bytesRead * 100 / contentLength) == 0) {
	                        notification.contentView.setTextViewText(R.id.notify_progress, "10%");
	                    } else {
	                        notification.contentView.setTextViewText(R.id.notify_progress, (int) (bytesRead * 100 / contentLength) + "%");
	                    }
	                    notification.contentView.setProgressBar(R.id.notify_updata_progress, 100, progress, false);

	                    notificationManager.notify(0, notification);
	                }
	            }
	        } finally {
	            // Cleanup runs on success and failure; an exception still reaches
	            // DownloadRunnable.
	            if (connection != null) {
	                connection.disconnect();
	            }

	            if (inStream != null) {
	                inStream.close();
	            }
	            if (fs != null) {
	                fs.close();
	            }
	        }
	        return bytesRead;
	    }

		/**
		 * Receives String events from the default EventBus while registered and does nothing with
		 * them.
		 */
		public void onEvent(String event) {
			 
		}
}
