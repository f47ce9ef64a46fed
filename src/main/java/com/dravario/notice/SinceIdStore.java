/*
 * Persists the push since id as a string user config in SqliteStore; loading yields 0 when nothing
 * is stored, and Long.parseLong throws on a non-numeric value.
 */
package com.dravario.notice;

import android.content.Context;

import com.dravario.utils.sqlite.SqliteStore;

public class SinceIdStore {

	public static void saveSinceId(final Context context, long sinceId) {
		SqliteStore.INSTANCE.setUserConfig("usrconf_push_sinceid", sinceId+"", context);
	}

	public static long loadSinceId(final Context context){

		String sinceId = SqliteStore.INSTANCE.getUserConfig("usrconf_push_sinceid", context);

		return sinceId == null ? 0 : Long.parseLong(sinceId);
	}
}
