/*
 * Changes the caller's map in place: sign builds the text to hash from a sorted copy, and md5Hex
 * turns the digest into 32 lowercase hex characters.
 */
package com.dravario.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs a request's params in place: adds "timestamp", then "sign", the lowercase hex MD5 of the
 * params (without "sign") sorted by key and joined as k=v with '&', followed by "&key=" + APP_KEY.
 */
public class RequestSigner {

	public static final String APP_KEY = "dravario-android-2016";

	public static void sign(Map<String, String> params) {
		// Put before the copy is taken, so the timestamp is part of the signed text.
		params.put("timestamp", String.valueOf(System.currentTimeMillis()));
		TreeMap<String, String> sorted = new TreeMap<String, String>(params);
		// A sign left by an earlier call must not feed into the new one; e.g. {uid=7,
		// platform=android} signs "platform=android&timestamp=T&uid=7&key=" followed by the key.
		sorted.remove("sign");
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> entry : sorted.entrySet()) {
			if (text.length() > 0) {
				text.append('&');
			}
			text.append(entry.getKey()).append('=').append(entry.getValue());
		}
		text.append("&key=").append(APP_KEY);
		params.put("sign", md5Hex(text.toString()));
	}

	private static String md5Hex(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff gives a value from 0 to 255, and %02x pads it to two digits, e.g. 10
				// becomes "0a".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
