/*
 * Robolectric tests that drive the profile, name editing, settings, update, push notification,
 * image viewer, discover banner and account switch screens against the data kept in Store and
 * served by StubServer. Each test starts from StubHarness.setUp, logs a user in, builds activities
 * with start, follows the intents they launch with startNext, clicks views, and drains pending
 * work before checking Store records, toasts, dialogs, notifications or view state. await,
 * centerColor, assertColorNear, touch and scale are shared helpers for asynchronous waits, bitmap
 * colours and gestures. Store, StubServer.offline and the application context are shared across
 * tests, so a test that changes the offline flag must set it back.
 */
package com.dravario;

import android.app.Activity;
import android.app.Application;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dravario.activity.AboutActivity;
import com.dravario.activity.ChangAccentActivity;
import com.dravario.activity.ChattingActivity;
import com.dravario.activity.CreateMeActivity;
import com.dravario.activity.FixNameActivity;
import com.dravario.activity.ImagePagerActivity;
import com.dravario.activity.MainActivity;
import com.dravario.activity.MineInfoActivity;
import com.dravario.activity.MyResumeActivity;
import com.dravario.activity.MySettingActivity;
import com.dravario.activity.WebViewActivity;
import com.dravario.notice.NoticeService;
import com.dravario.notice.SinceIdStore;
import com.dravario.response.UserShowResult;
import com.dravario.stub.Store;
import com.dravario.stub.StubHarness;
import com.dravario.stub.StubServer;
import com.dravario.stub.SysApi;
import com.dravario.update.UpdateConfig;
import com.dravario.update.UpdateService;
import com.dravario.utils.sqlite.SdkPreferences;
import com.dravario.utils.sqlite.SqliteStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: profile, name, settings, update, pushes, image viewer, web pages, account switch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

	/**
	 * Application context, fetched again before every test; used for preferences, system services
	 * and broadcasts.
	 */
	private Context app;

	/**
	 * Runs before each test: StubHarness.setUp comes first so that every test starts from the same
	 * login and data state, then the application is fetched.
	 */
	@Before
	public void setUp() {
		StubHarness.setUp();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Robolectric's setup() takes the activity through create, start, resume and visible. The
	 * given intent is what the activity reads from getIntent.
	 */
	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Pops the next intent that from launched, so each call consumes one launch and clicks must be
	 * checked in the order they happened. It fails if nothing was launched or the target class
	 * differs, then starts the target with that same intent so its extras arrive.
	 */
	private <T extends Activity> T startNext(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from, next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return start(type, next);
	}

	/** Drains until the condition holds (background threads outside Volley). */
	private static void await(BooleanSupplier condition) {
		// The condition is checked before any draining, so one that already holds returns at once.
		// Otherwise each round drains for 10 and the assert fails once 10000 ms have passed since
		// entry.
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			StubHarness.drain(10);
		}
	}

	/**
	 * Fails unless a BitmapDrawable is shown, then samples the integer centre pixel: for 150x150
	 * that is (75, 75), for 1x1 it is (0, 0).
	 */
	private static int centerColor(ImageView view) {
		Drawable d = view.getDrawable();
		assertTrue("no bitmap shown: " + d, d instanceof BitmapDrawable);
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/**
	 * Each of red, green and blue must differ by less than 8; alpha is ignored. Example:
	 * 0xFF2060C0 against 0xFF2565BA differs by 5, 5 and 6, so it passes. The failure message is
	 * the actual colour in hex.
	 */
	private static void assertColorNear(int expected, int actual) {
		assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 8
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 8 && Math.abs(Color.blue(expected) - Color.blue(actual)) < 8);
	}

	/**
	 * The user travels as a Serializable inside a nested Bundle, and both the Bundle and its entry
	 * use the key "result". The tests pass type 1 to view the profile and type 0 to ask for its
	 * completion.
	 */
	private static Intent mineInfo(UserShowResult user, int type) {
		Bundle result = new Bundle();
		result.putSerializable("result", user);
		return new Intent(RuntimeEnvironment.getApplication(), MineInfoActivity.class).putExtra("result", result).putExtra("type", type);
	}

	@Test
	public void profileShowsTheUserAndOpensItsEntries() {
		// The returned user feeds both the intent and the later avatar URL check.
		UserShowResult me = StubHarness.loginAs(101);
		MineInfoActivity info = start(MineInfoActivity.class, mineInfo(me, 1));
		StubHarness.drain();
		String texts = StubHarness.screenshot(info, "mine_info");
		assertTrue(texts, texts.contains("个人信息") && texts.contains("张伟") && texts.contains("星火科技 产品经理"));
		// The title bar's right button leads to the edit screen and the resume row to the resume
		// screen; each startNext consumes exactly one of these launches.
		info.findViewById(R.id.right).performClick();
		startNext(info, CreateMeActivity.class);
		info.findViewById(R.id.ly_myresume).performClick();
		startNext(info, MyResumeActivity.class);
		// type 0 asks to complete the profile: the edit screen opens at once
		startNext(start(MineInfoActivity.class, mineInfo(me, 0)), CreateMeActivity.class);
	}

	@Test
	public void createMeUploadsThePickedAvatarAndItShowsOnMine() throws Exception {
		// Only the phone number is set here; the profile is built entirely on the edit screen.
		StubHarness.login("13900000009");
		MineInfoActivity info = start(MineInfoActivity.class, new Intent().putExtra("type", 0));
		CreateMeActivity create = startNext(info, CreateMeActivity.class);
		create.findViewById(R.id.my_face).performClick();
		// Clicking the avatar opens a popup window whose Photo item launches the picker for a
		// result.
		ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent picker = shadowOf(create).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		// A real PNG is written to external storage so that the URI returned to the activity
		// points at a readable file.
		File picked = new File(Environment.getExternalStorageDirectory(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(new int[] { 0xFF2060C0 }, 1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Returning the picked URI must launch the crop action on that same URI; the crop result
		// then carries a 150x150 bitmap under "data".
		shadowOf(create).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(create).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(picked), crop.getData());
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xFF2060C0);
		shadowOf(create).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// The wait ends once Store holds more than ten file records, which the test takes as the
		// cropped avatar's upload having landed.
		await(() -> Store.get().files.size() > 10);
		((EditText) create.findViewById(R.id.my_name)).setText("周杰");
		((EditText) create.findViewById(R.id.my_sex)).setText("男");
		((EditText) create.findViewById(R.id.my_age)).setText("29");
		((EditText) create.findViewById(R.id.my_position)).setText("架构师");
		((EditText) create.findViewById(R.id.my_desc)).setText("写代码");
		StubHarness.screenshot(create, "create_me");
		// Saving sends all five fields; drain lets the request finish before Store is read.
		create.findViewById(R.id.right).performClick();
		StubHarness.drain();
		JSONObject user = Store.get().userByPhone("13900000009");
		// The newest file is taken as the one with the largest key, so this relies on keys growing
		// with upload order.
		JSONObject file = Store.get().files.get(Collections.max(Store.get().files.keySet()));
		// The stored avatar is FILE_URL plus the file id plus a 180x180 thumbnail suffix. Gender
		// text is stored as 1 and age text "29" as the integer 29.
		assertEquals(SysApi.FILE_URL + file.get("file_id") + "?imageView2/0/w/180/h/180", user.getString("user_profile_pic"));
		assertEquals(Arrays.asList("周杰", 1, 29, "架构师", "写代码"), Arrays.asList(user.get("username"), user.get("gender"),
				user.get("age"), user.get("position"), user.get("description")));
		// Tab 3 shows the mine page; its avatar loads asynchronously, so the colour is checked
		// only after a bitmap appears.
		MainActivity main = start(MainActivity.class, new Intent().putExtra("tab_position", 3));
		await(() -> ((ImageView) main.findViewById(R.id.myface)).getDrawable() instanceof BitmapDrawable);
		assertColorNear(0xFF2060C0, centerColor((ImageView) main.findViewById(R.id.myface)));
		assertEquals("周杰", ((TextView) main.findViewById(R.id.my_name)).getText().toString());
	}

	@Test
	public void createMeWithoutAPhotoStillCreatesTheProfile() {
		StubHarness.login("13900000009");
		// No avatar is picked and only the name is filled; saving must still write the username.
		CreateMeActivity create = start(CreateMeActivity.class, new Intent());
		((EditText) create.findViewById(R.id.my_name)).setText("周杰");
		create.findViewById(R.id.right).performClick();
		StubHarness.drain();
		assertEquals("周杰", Store.get().userByPhone("13900000009").getString("username"));
	}

	@Test
	public void nameOnMineOpensFixNameWhichTipsOnAnEmptyName() {
		StubHarness.loginAs(101);
		MainActivity main = start(MainActivity.class, new Intent().putExtra("tab_position", 3));
		StubHarness.drain();
		main.findViewById(R.id.my_name).performClick();
		FixNameActivity fix = startNext(main, FixNameActivity.class);
		EditText name = (EditText) fix.findViewById(R.id.fix_name);
		assertEquals("张伟", name.getText().toString());
		name.setText("");
		// An empty name shows a tip in fix_show and keeps the screen open instead of saving.
		fix.findViewById(R.id.right).performClick();
		StubHarness.screenshot(fix, "fix_name");
		ViewGroup show = (ViewGroup) fix.findViewById(R.id.fix_show);
		assertEquals("请给小美我一个名字吧", ((TextView) show.findViewById(R.id.tv_message)).getText().toString());
		assertFalse(fix.isFinishing());
		name.setText("张大伟");
		// A non-empty name saves and finishes. The position is checked too, to show that only the
		// name changed, and the mine page's label updates without restarting main.
		fix.findViewById(R.id.right).performClick();
		StubHarness.drain();
		assertTrue(fix.isFinishing());
		assertEquals(Arrays.asList("张大伟", "产品经理"), Arrays.asList(Store.get().user(101).get("username"), Store.get().user(101).get("position")));
		assertEquals("张大伟", ((TextView) main.findViewById(R.id.my_name)).getText().toString());
	}

	@Test
	public void settingsOpenFeedbackRatingAboutAndTheManualUpdateCheck() {
		StubHarness.loginAs(101);
		MySettingActivity setting = start(MySettingActivity.class, new Intent());
		String texts = StubHarness.screenshot(setting, "setting");
		assertTrue(texts, texts.contains("(当前版本：v1.0.0)") && texts.contains("退出登录"));
		// Feedback opens a chat screen whose bundle carries a fixed chat_id, and rating opens the
		// market URI for this package.
		setting.findViewById(R.id.suggestion).performClick();
		Intent chat = shadowOf(setting).getNextStartedActivity();
		assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(1506020000000001L, chat.getBundleExtra("bundle").getLong("chat_id"));
		setting.findViewById(R.id.give_grade).performClick();
		assertEquals(Uri.parse("market://details?id=com.dravario"), shadowOf(setting).getNextStartedActivity().getData());
		setting.findViewById(R.id.about).performClick();
		assertTrue(StubHarness.screenshot(startNext(setting, AboutActivity.class), "about").contains("关于"));
		// With no newer version the manual check only toasts and keeps the version dot hidden.
		setting.findViewById(R.id.update).performClick();
		StubHarness.drain();
		assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, setting.findViewById(R.id.setting_version_count).getVisibility());
		// a newer version seen by a check leaves the version dot on the next visit
		Store.get().setVersion("1.0.1", "修复若干问题", new byte[10]);
		// Once a newer version exists the check shows a dialog; cancelling it still leaves the dot
		// visible on a fresh settings screen.
		setting.findViewById(R.id.update).performClick();
		StubHarness.drain();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
		MySettingActivity again = start(MySettingActivity.class, new Intent());
		assertEquals(View.VISIBLE, again.findViewById(R.id.setting_version_count).getVisibility());
		// Setup followed by destroy checks that destroying the activity leaves it unregistered
		// from the default EventBus.
		MySettingActivity closed = Robolectric.buildActivity(MySettingActivity.class).setup().destroy().get();
		assertFalse(EventBus.getDefault().isRegistered(closed));
	}

	@Test
	public void logoutAsksThenTheTabsShowLoggedOut() {
		StubHarness.loginAs(101);
		MainActivity main = start(MainActivity.class, new Intent().putExtra("tab_position", 3));
		StubHarness.drain();
		MySettingActivity setting = start(MySettingActivity.class, new Intent());
		// Logging out asks first; confirming in the dialog must finish settings, clear the stored
		// uid, show the login entry on main and blank the name.
		setting.findViewById(R.id.quit).performClick();
		Dialog quit = ShadowDialog.getLatestDialog();
		assertTrue(StubHarness.screenshot(quit.getWindow().getDecorView(), "quit_dialog").contains("您确定要退出吗？"));
		quit.findViewById(R.id.tv_sure).performClick();
		// A longer drain than the default, letting the logout's work complete before the checks.
		StubHarness.drain(1000);
		assertTrue(setting.isFinishing());
		assertNull(SdkPreferences.getUid(app));
		assertEquals(View.VISIBLE, main.findViewById(R.id.login).getVisibility());
		assertEquals("", ((TextView) main.findViewById(R.id.my_name)).getText().toString());
	}

	@Test
	public void aNewerVersionShowsTheSizeDialogAndItsDownloadLeadsToTheInstallIntent() throws Exception {
		// A 5000-byte body filled with 7s lets the dialog's size text and the written file both be
		// compared against it.
		byte[] apk = new byte[5000];
		Arrays.fill(apk, (byte) 7);
		Store.get().setVersion("1.0.1", "修复若干问题", apk);
		StubHarness.loginAs(101);
		MySettingActivity setting = start(MySettingActivity.class, new Intent());
		setting.findViewById(R.id.update).performClick();
		StubHarness.drain();
		Dialog dialog = ShadowDialog.getLatestDialog();
		String texts = StubHarness.screenshot(dialog.getWindow().getDecorView(), "update_dialog");
		assertTrue(texts, texts.contains("大小：5000"));
		dialog.findViewById(R.id.tv_sure).performClick();
		// peekNextStartedActivity does not consume the intent, so the following
		// getNextStartedActivity still returns the install intent.
		await(() -> shadowOf(setting).peekNextStartedActivity() != null);
		Intent install = shadowOf(setting).getNextStartedActivity();
		File file = new File(Environment.getExternalStorageDirectory(), "sampleapp.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(file), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void aFailedUpdateDownloadClosesItsProgressDialog() {
		Store.get().setVersion("1.0.1", "修复若干问题", new byte[10]);
		StubHarness.loginAs(101);
		MySettingActivity setting = start(MySettingActivity.class, new Intent());
		setting.findViewById(R.id.update).performClick();
		StubHarness.drain();
		// The server goes offline only after the version check, so the check succeeds and only the
		// download fails.
		StubServer.offline = true;
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		await(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		// The flag is cleared before the final assert, so a failure there does not leave the
		// server offline for later tests.
		StubServer.offline = false;
		assertFalse(progress.isShowing());
	}

	@Test
	public void updateServiceDownloadsWithItsProgressNotificationThenStopsItself() throws Exception {
		byte[] apk = new byte[9000];
		Arrays.fill(apk, (byte) 3);
		Store.get().setVersion("1.0.1", "", apk);
		// onStartCommand called directly: the controller's startCommand would idle the main looper,
		// where a fast download's "done" message may already wait and cancel the notification.
		ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class).create();
		service.get().onStartCommand(new Intent(), 0, 1);
		// The progress notification uses id 0; it must exist with its ticker right after the start
		// and be gone once the service has stopped itself.
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("开始下载", shadowOf(nm).getNotification(0).tickerText);
		await(() -> shadowOf(service.get()).isStoppedBySelf());
		assertNull(shadowOf(nm).getNotification(0));
		// The downloaded file lives in the UpdateConfig.apkPath folder under external storage and
		// must match the served bytes exactly.
		File file = new File(new File(Environment.getExternalStorageDirectory(), UpdateConfig.apkPath), "sampleapp.apk");
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void eachPushOpensItsOwnTabAndOnlyInTheBackground() throws Exception {
		StubHarness.loginAs(101);
		// One push of type 2 and one of type 3; the id of the last one is the value the stored
		// since-id must reach.
		Store.get().push(101, 2, "新推荐", "有人推荐了你", null);
		long last = Store.get().push(101, 3, "专家审核", "你的申请已通过", null).getLongValue("push_id");
		// The boot broadcast must start NoticeService once the main looper has run.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(NoticeService.class.getName(), shadowOf((Application) app).getNextStartedService().getComponent().getClassName());
		NoticeService notice = Robolectric.buildService(NoticeService.class).create().get();
		Method poll = NoticeService.class.getDeclaredMethod("fetchPush"); // one round of the worker thread's 30 s loop
		poll.setAccessible(true);
		int served = StubServer.served();
		poll.invoke(notice);
		StubHarness.drain();
		// The served-request count is compared to prove that the poll sends nothing while the app
		// is in front.
		assertEquals("no poll while the app is in front", served, StubServer.served());
		// Reporting this process as cached puts the app in the background, so the next poll goes
		// to the server.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		poll.invoke(notice);
		StubHarness.drain();
		assertEquals(last, SinceIdStore.loadSinceId(app));
		// A TreeMap keeps the entries sorted by text, so toString is stable. Each notification
		// text maps to the tab_position in its pending intent, or -1 if that is missing.
		java.util.Map<String, Integer> tabs = new java.util.TreeMap<String, Integer>();
		Notification mine = null;
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			tabs.put(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString(), shadowOf(n.contentIntent).getSavedIntent().getIntExtra("tab_position", -1));
			mine = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().equals("你的申请已通过") ? n : mine;
		}
		// The type 2 push opens tab 0, the type 3 push opens tab 3, and the three entries ending
		// in a count open tab 2.
		assertEquals("{你收到了一个10元红包(1条)=2, 你的申请已通过=3, 周末一起看看新版本？(1条)=2, 有人推荐了你=0, 欢迎来到Dravario，有问题随时找我(1条)=2}", tabs.toString());
		// Sending the pending intent launches main, which is then built from that same intent and
		// must show the mine fragment.
		mine.contentIntent.send();
		MainActivity main = start(MainActivity.class, shadowOf((Application) app).getNextStartedActivity());
		assertFalse(main.getSupportFragmentManager().findFragmentByTag("mine").isHidden());
	}

	/**
	 * Builds an n-pointer event from x,y pairs, with pointer ids 0..n-1; a trailing odd value is
	 * ignored. down is the gesture's down time and at the event time. The event goes straight to
	 * the view's dispatchTouchEvent.
	 */
	private static void touch(View view, long down, long at, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = coords[i].size = 1;
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, at, action, n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
	}

	/**
	 * Reads the horizontal scale from the image matrix as the viewer's current zoom.
	 */
	private static float scale(ImageView image) {
		float[] m = new float[9];
		image.getImageMatrix().getValues(m);
		return m[android.graphics.Matrix.MSCALE_X];
	}

	@Test
	public void theProfileAvatarOpensTheViewerWhichZoomsByDoubleTapAndPinch() {
		UserShowResult me = StubHarness.loginAs(101);
		MineInfoActivity info = start(MineInfoActivity.class, mineInfo(me, 1));
		info.findViewById(R.id.myinfo_head).performClick();
		Intent viewer = shadowOf(info).getNextStartedActivity();
		// The viewer receives a list holding only the profile picture, hence the "1/1" indicator.
		assertEquals(Arrays.asList(me.user_profile_pic), viewer.getStringArrayListExtra("image_urls"));
		ImagePagerActivity pager = start(ImagePagerActivity.class, viewer);
		ImageView image = (ImageView) pager.findViewById(R.id.image);
		await(() -> image.getDrawable() instanceof BitmapDrawable);
		String texts = StubHarness.screenshot(pager, "image_pager");
		assertTrue(texts, texts.contains("1/1"));
		assertColorNear(0xFFF2994A, centerColor(image));
		float fit = scale(image);
		long t = SystemClock.uptimeMillis();
		// Two taps at the same point 150 ms apart form a double tap; idling 500 ms lets the zoom
		// settle, which must end at 1.75 times the fitted scale.
		touch(image, t, t, MotionEvent.ACTION_DOWN, 360, 640);
		touch(image, t, t + 50, MotionEvent.ACTION_UP, 360, 640);
		touch(image, t + 150, t + 150, MotionEvent.ACTION_DOWN, 360, 640);
		touch(image, t + 150, t + 200, MotionEvent.ACTION_UP, 360, 640);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		assertEquals(1.75f * fit, scale(image), 0.01f * fit);
		t = SystemClock.uptimeMillis();
		touch(image, t, t, MotionEvent.ACTION_DOWN, 300, 640);
		// The second finger goes down at pointer index 1. The fingers spread from 120 px apart to
		// 240 px. Starting from 1.75 times the fitted scale, passing needs only a rise to above
		// 1.9 times it, about 1.09 times the current zoom.
		touch(image, t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 640, 420, 640);
		touch(image, t, t + 20, MotionEvent.ACTION_MOVE, 260, 640, 460, 640);
		touch(image, t, t + 30, MotionEvent.ACTION_MOVE, 240, 640, 480, 640);
		touch(image, t, t + 40, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 240, 640, 480, 640);
		touch(image, t, t + 50, MotionEvent.ACTION_UP, 240, 640);
		assertTrue("pinch: " + scale(image), scale(image) > 1.9f * fit);
	}

	@Test
	public void aDiscoverBannerOfSchemaOneOpensItsWebPage() {
		StubHarness.loginAs(101);
		// Tab 1 is the discover page, and the longer drain lets its banners load.
		MainActivity main = start(MainActivity.class, new Intent().putExtra("tab_position", 1));
		StubHarness.drain(1000);
		ViewGroup flow = (ViewGroup) main.findViewById(R.id.rolling_ad_viewflow);
		Intent web = null;
		// Each banner is clicked in turn; launches that are not the web page are consumed and
		// dropped until one opens WebViewActivity.
		for (int i = 0; i < flow.getChildCount() && web == null; i++) {
			flow.getChildAt(i).findViewById(R.id.rolling_ad2_iv).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			web = next != null && next.getComponent().getClassName().equals(WebViewActivity.class.getName()) ? next : null;
		}
		assertNotNull("no banner opened a web page", web);
		WebViewActivity page = start(WebViewActivity.class, web);
		assertTrue(StubHarness.screenshot(page, "webview").contains("活动"));
		assertEquals("http://m.tutorhub.example/activity/spring",
				shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
	}

	@Test
	public void accountSwitchTakesTheTypedUidAndOpensTheFirstTab() {
		// Both users log in, so 101 is current and 102 is known on this device.
		StubHarness.loginAs(102);
		StubHarness.loginAs(101);
		ChangAccentActivity change = start(ChangAccentActivity.class, new Intent());
		((EditText) change.findViewById(R.id.et_codeuid)).setText("102");
		// Confirming the typed uid must finish the screen, store "102" as the uid, make the
		// database return user 102, and open main on tab 0 with the book fragment showing.
		change.findViewById(R.id.btn_surefor_uid).performClick();
		assertTrue(change.isFinishing());
		assertEquals("102", SdkPreferences.getUid(app));
		assertEquals(102, SqliteStore.INSTANCE.getThisUser(app).uid); // 102's own database
		MainActivity main = startNext(change, MainActivity.class);
		assertEquals(0, main.getIntent().getIntExtra("tab_position", -1));
		assertFalse(main.getSupportFragmentManager().findFragmentByTag("book").isHidden());
	}
}
