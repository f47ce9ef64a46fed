/*
 * Stores and reads a set of values in one shared-preferences file. Each setter opens the file,
 * writes one or two keys and commits synchronously, and each getter reads one key back with a
 * default. Getters return the same default (null, 0 or true) for a null context as for a key that
 * was never written. getUid reads through MainApp's instance and uses its Context argument only as
 * a null check.
 */
package com.dravario.utils.sqlite;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravario.MainApp;

public class SdkPreferences {

	/**
	 * commit() writes before returning and reports success as a boolean, which is not checked
	 * here; a null context throws NullPointerException.
	 */
	public static void setUid(Context context, String uid) {
		SharedPreferences preferences = context.getSharedPreferences(
				"com_wejoy_sdk_android", Context.MODE_APPEND);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("wejoy_uid", uid);
		editor.commit();
	}

	/**
	 * Reads from MainApp's preferences, so every non-null context gives the same result; a null
	 * context returns null without touching storage.
	 */
	public static String getUid(Context context) {
		if (context != null) {
			SharedPreferences preferences = MainApp
					.getInstance()
					.getSharedPreferences("com_wejoy_sdk_android",
							Context.MODE_APPEND);
			return preferences.getString("wejoy_uid", null);
		}
		return null;
	}

	/**
	 * Both keys go through one editor and one commit, so they are stored together.
	 */
	public static void setOidAndTypeId(Context context, String oid,
			String typeId) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"com_wejoy_sdk_android", Context.MODE_APPEND).edit();
		editor.putString("oid", oid);
		editor.putString("typeId", typeId);
		editor.commit();
	}

	/**
	 * Paired with getVersionCheck, which returns 0 until this has been called.
	 */
	public static void setVersionCheck(Context context, long dayStamp) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"com_wejoy_sdk_android", Context.MODE_APPEND).edit();
		editor.putLong("versionCheck", dayStamp);
		editor.commit();
	}

	public static long getVersionCheck(Context context) {
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					"com_wejoy_sdk_android", Context.MODE_APPEND);
			return preferences.getLong("versionCheck", 0);
		}
		return 0;
	}

	/**
	 * Removes every key in the file, so the id getters fall back to 0 or null and isHead to true.
	 */
	public static void clear(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"com_wejoy_sdk_android", Context.MODE_APPEND);
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Reads the "session" key, which no method in this class writes; returns null while it is
	 * absent.
	 */
	public static String getSession(Context context) {
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					"com_wejoy_sdk_android", Context.MODE_APPEND);
			return preferences.getString("session", null);
		}
		return null;
	}

	public static void setResume(Context context, String resume) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"com_wejoy_sdk_android", Context.MODE_APPEND).edit();
		editor.putString("resume", resume);
		editor.commit();
	}

	public static String getResume(Context context) {

		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					"com_wejoy_sdk_android", Context.MODE_APPEND);
			return preferences.getString("resume", null);
		}
		return null;
	}

	public static void setInterview(Context context, String interview) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"com_wejoy_sdk_android", Context.MODE_APPEND).edit();
		editor.putString("interview", interview);
		editor.commit();
	}

	public static String getInterview(Context context) {
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					"com_wejoy_sdk_android", Context.MODE_APPEND);
			return preferences.getString("interview", null);
		}
		return null;
	}

	/**
	 * The key is spelled "speialist", and getSpecialist reads the same spelling, so changing one
	 * without the other loses the stored value.
	 */
	public static void setSpecialist(Context context, String specialist) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"com_wejoy_sdk_android", Context.MODE_APPEND).edit();
		editor.putString("speialist", specialist);
		editor.commit();
	}

	public static String getSpecialist(Context context) {

		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					"com_wejoy_sdk_android", Context.MODE_APPEND);
			return preferences.getString("speialist", null);
		}
		return null;
	}

	public static void setChattingId(Context context, long id) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"com_wejoy_sdk_android", Context.MODE_APPEND).edit();
		editor.putLong("chatting_id", id);
		editor.commit();
	}

	/**
	 * Returns 0 both for a missing key and a null context, so 0 cannot be told apart from an unset
	 * id.
	 */
	public static long getChattingId(Context context) {
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					"com_wejoy_sdk_android", Context.MODE_APPEND);
			return preferences.getLong("chatting_id", 0);
		}
		return 0;
	}
	
	public static void setHead(Context context, boolean isHead) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"com_wejoy_sdk_android", Context.MODE_APPEND).edit();
		editor.putBoolean("head", isHead);
		editor.commit();
	}
	
	/**
	 * Defaults to true, so an unwritten or cleared file reports true until setHead(false) is
	 * committed.
	 */
	public static boolean isHead(Context context){
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					"com_wejoy_sdk_android", Context.MODE_APPEND);
			return preferences.getBoolean("head", true);
		}
		return true;
	}
}
