/*
 * Static helpers shared across the app: image-loader display options, screen and density metrics,
 * date and relative-time strings, file creation and deletion, and a text watcher that saves
 * EditText content into SqliteStore. The file helpers chain: ensureFileExists creates missing
 * parent directories, then goes through ensureFileCreated to createNewFileSafely, and the ensure
 * helpers throw RuntimeException on failure while the delete helpers return a boolean. The date
 * helpers share one static Calendar handed out by getCalendar, and formatRelativeTime overwrites
 * its time on every call.
 */
package com.dravario.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.dravario.MainApp;
import com.dravario.R;
import com.dravario.utils.sqlite.SqliteStore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class CommonUtils {
	/**
	 * Shared across calls; formatRelativeTime sets its time, so its value afterwards reflects the
	 * last timestamp formatted.
	 */
	private static Calendar calendar = Calendar.getInstance();;
	public static DisplayImageOptions defaultImageOptions() {
		return fadeInImageOptions(false);
	}

	/**
	 * Starts from baseImageOptionsBuilder and adds a FadeInBitmapDisplayer with a 0 ms duration.
	 */
	public static DisplayImageOptions fadeInImageOptions(boolean isSquare) {
		DisplayImageOptions.Builder builder = baseImageOptionsBuilder();
		builder.displayer(new FadeInBitmapDisplayer(0));
		return builder.build();
	}


	/**
	 * 获取头像专用DisplayImageOptions
	 */
	public static DisplayImageOptions avatarImageOptions() {
		// Unlike baseImageOptionsBuilder, sets no scale type or EXIF handling, and shows the
		// default avatar drawable both when loading fails and when the URI is empty.
		return new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnFail(R.drawable.user_center_default_avatar)
				.showImageForEmptyUri(R.drawable.user_center_default_avatar)
				.build();

	}

	/**
	 * Memory and disk caching, EXIF orientation, exact stretched scaling and RGB_565, which uses 2
	 * bytes per pixel instead of ARGB_8888's 4.
	 */
	private static DisplayImageOptions.Builder baseImageOptionsBuilder() {
		return new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true);
	}

	/**
	 * 获取屏幕高度。
	 */
	public static final int getScreenHeight(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * 判断给定的字符串是否不为null，且不等于“null”，且不为空。
	 */
	public static boolean isValidString(String str) {
		// The trim applies only to the emptiness test, and "NULL" or "Null" also count as invalid,
		// while " null " passes because the "null" comparison uses the untrimmed string.
		return str != null && !"null".equalsIgnoreCase(str) && !"".equals(str.trim());
	}

	/**
	 * 获取日历对象
	 */
	public static Calendar getCalendar() {
		// Recreates the shared instance lazily if it was ever set to null.
		if (null == calendar) {
			calendar = Calendar.getInstance();
		}
		return calendar;
	}

	public static Random random = new Random();
	static Random secondaryRandom = new Random();

	public static int maxUnsignedShort = 65535;
	public static int almostMaxUnsignedShort = 65534;

	// 并发线程池
	public static ExecutorService executor = Executors.newFixedThreadPool(12);

	public static int dpToPx(Context c, float dp) {
		final float scale = c.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest: 1 dp at density 2.75 gives 2.75 + 0.5
		// = 3.25, cast to 3, where plain truncation would give 2.
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * 格式化日期数据
	 * @param time 单位为毫秒
	 * @return 根据判断返回格式化后的日期数据String类型
	 */
	public static String formatDateSmart(long time) {
		String timeStr = "";

		SimpleDateFormat dayFormat = new SimpleDateFormat("dd"); // 日期
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		Date crateDate = new Date(time);

		// Both instants are shifted by the default zone's offset before dividing by DAY_IN_MILLIS,
		// so days counts local midnights crossed rather than elapsed 24-hour spans; 23:50
		// yesterday to 00:10 today gives 1.
		int days = (int) ((curDate.getTime() + TimeZone.getDefault().getOffset(curDate.getTime())) / DateUtils.DAY_IN_MILLIS
				- (crateDate.getTime() + TimeZone.getDefault().getOffset(crateDate.getTime())) / DateUtils.DAY_IN_MILLIS);
		// Days 0 to 2 go to formatTime; anything else, including a future time where days is
		// negative, goes to formatDate.
		switch (days) {
			case 0:
				timeStr = ""
						+ formatTime(time);
				break;
			case 1:
				timeStr = ""
						+ formatTime(time);
				break;
			case 2:
				timeStr = ""
						+ formatTime(time);
				break;
			default:
				timeStr = formatDate(time);
				break;

		}
		return timeStr;
	}

	/**
	 * 格式化时间
	 *
	 * @param time 单位为毫秒
	 */
	public static String formatTime(long time) {
		// SimpleDateFormat is not thread-safe, so a new instance per call keeps concurrent callers
		// from sharing one.
		SimpleDateFormat dateFormat = new SimpleDateFormat("");
		// 格式化时间
		return dateFormat.format(new Date(time));
	}

	public static String formatDate(long time) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("");
		// 格式化时间
		return dateFormat.format(new Date(time));
	}

	public static String formatRelativeTime(long time) {
		String str = null;
		// Loads the target time into the shared calendar, then compares it against a fresh
		// Calendar.getInstance() for the current moment.
		getCalendar().setTime(new Date(time));
		// 同年
		if (Calendar.getInstance().get(Calendar.YEAR) == getCalendar().get(Calendar.YEAR)) {
			// Day-of-year difference within the same year; the chain below buckets it at 0, 1, up
			// to 7, 14, 30, 90 and beyond.
			int days = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - getCalendar().get(Calendar.DAY_OF_YEAR);

			if (days == 0) {
				str = "";
			} else if (days <= 1) {
				float diff = System.currentTimeMillis() - time;
				// diff is in milliseconds, so dividing by 3,600,000 and casting gives whole hours:
				// 5,400,000 ms gives 1.5, truncated to 1.
				float hour = diff / (3600 * 1000);
				int hourInt = (int) hour;
				diff = diff % (3600 * 1000);
				if (hourInt == 0) {
					str = "";
				} else {
					str = hourInt + "";
				}
			} else if (days <= 7) {
				str = days + "";
			} else if (days <= 14) {
				str = "";
			} else if (days <= 30) {
				str = "";
			} else if (days <= 90) {
				str = "";
			} else {
				str = "";
			}
		} else {// 不同年
			// A time in any other year, earlier or later, goes through formatDateSmart.
			str = formatDateSmart(time);
		}
		return str;
	}

	/**
	 * 判断文件是否存在
	 */
	public static boolean isFileExists(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return false;
		}
		return fileExists(new File(filePath));
	}

	public static boolean fileExists(File file) {
		if (file != null && file.exists()) {
			return true;
		}
		return false;
	}

	/**
	 * A retry count below 1 becomes 5. The loop ends on success, after that many attempts, or once
	 * the path is no longer an existing regular file, so a directory or missing path returns false
	 * with no delete call; with 3 retries and every delete failing, cnt goes 1, 2, 3, then 4 stops
	 * it after three attempts.
	 */
	public static boolean deleteFileWithRetry(File file, int retryCntIfFail) {
		if (retryCntIfFail < 1) {
			retryCntIfFail = 5;
		}
		boolean succ = false;
		if (file != null) {
			int cnt = 1;
			while (!succ && cnt <= retryCntIfFail && file.isFile() && file.exists()) {
				succ = file.delete();
				if (!succ) {
					cnt++;
				}
			}
		}
		return succ;
	}

	public static boolean deleteFileByPathWithRetry(String filePath, int retryCntIfFail) {
		if (TextUtils.isEmpty(filePath)) {
			return false;
		}
		return deleteFileWithRetry(new File(filePath), retryCntIfFail);
	}

	public static boolean deleteFile(String filePath) {
		// Passing 0 selects the default of 5 attempts.
		return deleteFileByPathWithRetry(filePath, 0);
	}

	public static void ensureFileExists(File file) {
		// Does nothing when the path already exists, even if it is a directory.
		if (file != null && !file.exists()) {
			ensureParentDirExists(file);
			ensureFileCreated(file);
		}
	}

	public static void ensureParentDirExists(File file) {
		if (file != null) {
			File parentFile = file.getParentFile();
			if (parentFile != null && !parentFile.exists()) {
				ensureDirExists(parentFile);
			}
		}
	}

	public static void ensureFileExistsByPath(String filePath) {
		if (filePath != null) {
			ensureFileExists(new File(filePath));
		}
	}

	public static void ensureDirExists(File dn) {
		if (dn != null && !dn.exists()) {
			// mkdirs also creates missing ancestors; a false result throws instead of returning.
			if (!dn.mkdirs()) {
				throw new RuntimeException("fail to make " + dn.getAbsolutePath());
			}
		}
	}

	public static void ensureFileCreated(File file) {
		if (file != null) {
			if (!createNewFileSafely(file)) {
				throw new RuntimeException(file.getAbsolutePath() + " doesn't be created!");
			}
		}
	}

	public static void deleteFileOrThrow(File file) {
		if (file != null && file.exists() && !file.delete()) {
			throw new RuntimeException(file.getAbsolutePath() + " doesn't be deleted!");
		}
	}

	/**
	 * Creates missing parent directories, deletes any existing file first (throwing if that fails)
	 * so createNewFile starts from nothing, and turns an IOException into a printed stack trace
	 * and a false result.
	 */
	public static boolean createNewFileSafely(File file) {
		boolean succ = false;
		if (file != null) {
			ensureParentDirExists(file);

			if (file.exists()) {
				deleteFileOrThrow(file);
			}
			try {
				succ = file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return succ;
	}


	private final static Pattern phonePattern = Pattern.compile("");

	public static boolean isPhoneNumber(String phone) {
		// Spaces are removed first, so the 11-character length check counts digits without them.
		phone = phone.replace(" ", "");
		if (Pattern.compile("").matcher(phone).matches()&&phone.length()==11) {
			return true;
		}
		return false;
	}

	/**
	 * 按屏幕高度的比例计算高度
	 *
	 * @param percent  高度的百分比
	 */
	public static double getScreenHeightPercent(Context context, double percent) {

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		int width = wm.getDefaultDisplay().getWidth();

		int height = wm.getDefaultDisplay().getHeight();
		// The result is height multiplied directly by percent, so a caller wanting half the screen
		// passes 0.5; unlike getScreenHeight the context need not be an Activity.
		return height * percent;
	}

	/**
	 * 生成图片文件名(基于当前时间戳)
	 */
	public static String createAvatarFileName() {
		// The millisecond timestamp gives different names to calls made in different milliseconds.
		return "change_head" + System.currentTimeMillis();
	}

	/**
	 * 判断flags里是否带有checkFlag标识
	 */
	public static boolean hasFlag(int flags, int checkFlag) {
		// Every bit of checkFlag must be set: flags 0b0110 with checkFlag 0b0010 gives true, with
		// 0b0011 false, and checkFlag 0 always gives true.
		return (flags & checkFlag) == checkFlag;
	}

	/**
	 * 格式化年月
	 */
	public static String formatYearMonth(Long time) {
		// The Long reaches DateFormat.format(Object) as a Number, which it treats as epoch
		// milliseconds.
		return new SimpleDateFormat("yyyy.MM").format(time);
	}

	/**
	 * 检测程序是否在前台
	 */
	public static boolean isAppInForeground() {
		ActivityManager activityManager = (ActivityManager) MainApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE);

		String packageName = MainApp.getInstance().getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

		// getRunningAppProcesses can return null; that case counts as not in the foreground.
		if (appProcesses == null)
			return false;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// Only the process named exactly like the app's package, at foreground importance,
			// counts.
			if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
	public static void cacheEditTextOnChange(final EditText editText, final String keyPrefix, final String cacheName, final View view, final Context context){
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				// 每次编辑时进行数据存储
				SqliteStore.INSTANCE.setCache(cacheName,keyPrefix+view.getId(),editText.getText().toString().trim(),context);
			}
		});
	}
}
