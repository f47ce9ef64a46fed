/*
 * Builds the shared request parameters, as a map for form posts and as a ParamList for multipart,
 * and sends multipart uploads through HttpCore with the stored uid as a header.
 */
package com.dravario.utils.net;

import android.content.Context;

import com.dravario.utils.sqlite.SdkPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Common request parameters and the blocking upload call.
 */
public class ApiClient {

	public static final String BASE_URL = "https://api.service.example";

	/**
	 * A fresh map of the parameters every form request carries. It holds no "uid": callers put
	 * that for the user they look at; the caller's own id travels in UidStringRequest's header.
	 */
	public static Map<String, String> buildParamMap() {
		// A new map per call, so callers may add to it without touching other requests.
		Map<String, String> params = new HashMap<String, String>();
		params.put("platform", "android");
		return params;
	}

	/**
	 * The same common parameters, for a multipart request.
	 */
	public static ParamList buildCommonParams() {
		ParamList params = new ParamList();
		// Copied from buildParamMap, so both forms always carry the same entries.
		for (Map.Entry<String, String> entry : buildParamMap().entrySet()) {
			params.add(entry.getKey(), entry.getValue());
		}
		return params;
	}

	/**
	 * Blocking multipart POST of params and the file (part "file") to BASE_URL + path. Call it off
	 * the main thread.
	 */
	public static HttpCore.HttpResult postRequest(String path, Context context, ParamList params, String filePath) {
		Map<String, String> headers = new HashMap<String, String>();
		String uid = SdkPreferences.getUid(context);
		if (uid != null) {
			// Left out when no uid is stored; the request is still sent.
			headers.put(UidStringRequest.HEADER_UID, uid);
		}
		return HttpCore.postMultipart(BASE_URL + path, headers, params, "file", filePath);
	}
}
