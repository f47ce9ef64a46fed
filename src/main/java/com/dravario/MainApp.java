/*
 * On each process start, resets a stored chatting id to 0 and records this object as the static
 * instance. It then sets up the global image loader with a disc cache under the app's files
 * directory and starts crash reporting; getInstance returns null until onCreate has run.
 */
package com.dravario;

import android.app.Application;
import android.content.Context;

import com.dravario.utils.DebugUtil;
import com.dravario.utils.LogStub;
import com.dravario.utils.sqlite.SdkPreferences;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;

public class MainApp extends Application {

	public static boolean enabled = false;
	/**
	 * Assigned only in onCreate, so a static caller reached before the application object is
	 * created sees null.
	 */
	private static MainApp instance = null;

	@Override
	public void onCreate() {
		super.onCreate();

		SdkPreferences.setChattingId(MainApp.this, 0l);
		instance = this;

		initImageLoader(getApplicationContext());

		CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
	}

	public static MainApp getInstance() {
		return instance;
	}

	public static void initImageLoader(Context context) {
		/** 缓存路径 */
		String fullCachedir = context.getFilesDir().getPath() + "/Cache";
		LogStub.logVerbose("haoran", "缓存路径" + fullCachedir);

		// The disc cache below uses the File returned here, which may differ from fullCachedir, so
		// log or inspect cacheDirF rather than the string.
		File cacheDirF = StorageUtils.getOwnCacheDirectory(context, fullCachedir);
		DebugUtil.debugWithTag("cacheDir", cacheDirF.getPath());
		// Three loader threads run at priority 3 (NORM_PRIORITY 5 minus 2), and LIFO means the
		// most recently queued image request is served first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCache(new UnlimitedDiscCache(cacheDirF))
				.writeDebugLogs()
				.build();
		// ImageLoader.getInstance() is one shared object for the whole process, so image loading
		// elsewhere depends on this call having run first.
		ImageLoader.getInstance().init(config);
	}


}
