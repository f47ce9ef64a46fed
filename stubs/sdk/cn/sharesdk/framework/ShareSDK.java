/*
 * Stand-in for the ShareSDK vendor SDK (cn.sharesdk.framework.ShareSDK), which no registry serves:
 * only the members the app calls. Sharing needs a sign-in to each service, so nothing leaves the
 * machine: getPlatform hands out one Platform per name, and Platform.share only keeps what it was
 * given (see Platform.getLastShareParams and Platform.lastShared).
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

	/**
	 * Nothing to set up: no keys, no network.
	 */
	public static void initSDK(Context context) {
	}

	/**
	 * The same Platform object for the same name, so a run can read what it shared.
	 */
	public static synchronized Platform getPlatform(String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			platform = new Platform(name);
			platforms.put(name, platform);
		}
		return platform;
	}

	/**
	 * No sign-in happens, so there are no cookies to remove.
	 */
	public static void removeCookieOnAuthorize(boolean remove) {
	}
}
