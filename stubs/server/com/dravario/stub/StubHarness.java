// Part of the stand-in for the app's API server (test sources only): helpers for the app's Robolectric tests.
package com.dravario.stub;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.dravario.response.ResponseParser;
import com.dravario.response.ServiceMap;
import com.dravario.response.UserShowResult;
import com.dravario.utils.sqlite.SdkPreferences;
import com.dravario.utils.sqlite.SqliteStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;

import de.greenrobot.event.EventBus;

import static org.robolectric.Shadows.shadowOf;

/**
 * Use from a Robolectric test:
 * <pre>
 * &#64;Before public void setUp() { StubHarness.setUp(); }            // routing on, seed store, logged out
 * UserShowResult me = StubHarness.loginAs(101);                       // or login("13800000001")
 * ... start the screen, click ...; StubHarness.drain();                // Volley + main looper until quiet
 * Store.get().messages ... / StubServer.call(uid, "/msg/new.json", "chat_id", "101", ...)
 * </pre>
 * The test and this class run in the same Robolectric class loader, so Store.get() here is the
 * store the app's requests reach (see StubRouting).
 */
public final class StubHarness {

	private static final long DRAIN_LIMIT_MS = 15000;
	private static final int QUIET_ROUNDS = 4;

	private StubHarness() {
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Installs the routing (once per JVM), resets the store to the seed, logs out, and gives the
	 * device a mounted SD card with 100 MB free (SqliteStore and the updaters refuse to work without).
	 */
	public static void setUp() {
		StubServer.install();
		Store.reset();
		SqliteStore.INSTANCE.logout();
		// a fresh bus, as in a new process: the screens of earlier tests would still get its events
		org.robolectric.util.ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
		backgroundLoops(false);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 25600, 25600, 25600);
	}

	/**
	 * The app's endless polling loops (MainActivity starts them once per process, MessageFragment
	 * the chat one) sleep in real time and would keep answering into later tests, so tests keep
	 * them off and run single rounds themselves; the start turns them on.
	 */
	public static void backgroundLoops(boolean on) {
		org.robolectric.util.ReflectionHelpers.setStaticField(com.dravario.activity.MainActivity.class, "started", !on);
		org.robolectric.util.ReflectionHelpers.setField(com.dravario.polling.PollingManager.getInstance(), "chatPolling", !on);
	}

	/**
	 * Signs in as the app does: asks the stand-in for a code, logs in with it (the user is
	 * created on first login), then stores the login as LoginMobileActivity.finishLogin does
	 * (oid and type, uid, the user's database opened by uid, the user row, the EventBus post).
	 */
	public static UserShowResult login(String phone) {
		StubServer.call(0, "/user/sms_code.json", "phone", phone);
		String reply = StubServer.call(0, "/user/login.json", "phone", phone, "code", StubServer.smsCode(phone)).toJSONString();
		UserShowResult user = (UserShowResult) ResponseParser.parseResponse(ServiceMap.LOGIN, reply);
		if (user == null) {
			throw new IllegalStateException("login reply not parsed: " + reply);
		}
		Context context = app();
		SdkPreferences.setOidAndTypeId(context, user.oid, "3");
		SdkPreferences.setUid(context, "" + user.uid);
		SqliteStore.INSTANCE.logout();
		if (!SqliteStore.INSTANCE.initDatabase("" + user.uid)) {
			throw new IllegalStateException("SqliteStore.initDatabase failed for uid " + user.uid);
		}
		SqliteStore.INSTANCE.setUser(user, context);
		EventBus.getDefault().post(user);
		return user;
	}

	/** login() with a stored user's phone (e.g. a seeded uid). */
	public static UserShowResult loginAs(long uid) {
		return login(Store.get().user(uid).getString("oid"));
	}

	/** Forgets the login on the device side (preferences and the open user database). */
	public static void logout() {
		SdkPreferences.clear(app());
		SqliteStore.INSTANCE.logout();
	}

	/** Whether a screen's (an activity's or a fragment's) loading dialog is up. */
	public static boolean loading(Object screen) {
		android.app.Dialog dialog = org.robolectric.util.ReflectionHelpers.getField(screen, "loadingDialog");
		return dialog != null && dialog.isShowing();
	}

	/** drain(0). */
	public static void drain() {
		drain(0);
	}

	/**
	 * Moves the main looper's clock on by advanceMillis (running the delayed tasks that fall due),
	 * then runs the main looper until the stand-in has been quiet (no request running, none new)
	 * for a few polls in a row and no main-looper task is left, so Volley's network threads, their
	 * deliveries and what those start have all finished. Fails after 15 s.
	 */
	public static void drain(long advanceMillis) {
		if (advanceMillis > 0) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(advanceMillis));
		}
		long deadline = System.currentTimeMillis() + DRAIN_LIMIT_MS;
		int lastServed = -1;
		for (int quiet = 0; quiet < QUIET_ROUNDS; ) {
			shadowOf(Looper.getMainLooper()).idle();
			int served = StubServer.served();
			quiet = StubServer.inFlight() == 0 && served == lastServed ? quiet + 1 : 0;
			lastServed = served;
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("API stand-in: requests still running after " + DRAIN_LIMIT_MS + " ms");
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Draws the activity's window into target/screens/NAME.png (the test class needs
	 * &#64;GraphicsMode(GraphicsMode.Mode.NATIVE) for real pixels) and returns the texts it shows.
	 */
	public static String screenshot(android.app.Activity activity, String name) {
		return screenshot(activity.getWindow().getDecorView(), name);
	}

	/** screenshot(Activity, String) of any window's root view (e.g. a dialog's decor view). */
	public static String screenshot(android.view.View root, String name) {
		root.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(1280, android.view.View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(720, 1280, android.graphics.Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		java.io.File file = new java.io.File(System.getProperty("screens.dir", "target/screens"), name + ".png");
		file.getParentFile().mkdirs();
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
			bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		return texts.toString();
	}

	private static void collectTexts(android.view.View view, StringBuilder texts) {
		if (view.getVisibility() != android.view.View.VISIBLE) {
			return;
		}
		if (view instanceof android.widget.TextView) {
			CharSequence text = ((android.widget.TextView) view).getText();
			if (text != null && text.length() > 0) {
				texts.append(text).append('\n');
			}
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}
}
