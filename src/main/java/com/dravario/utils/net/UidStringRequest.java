/*
 * Reads the uid through the application instance each time headers are built, so a login or logout
 * after the request was created still takes effect.
 */
package com.dravario.utils.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.dravario.MainApp;
import com.dravario.utils.sqlite.SdkPreferences;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * A StringRequest that tells the server who is calling (header X-Uid, absent when logged out)
 * and reads every reply as UTF-8.
 */
public class UidStringRequest extends StringRequest {

	public static final String HEADER_UID = "X-Uid";

	public UidStringRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Copied into a new HashMap because Volley's default headers map is empty and immutable.
		Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
		String uid = SdkPreferences.getUid(MainApp.getInstance());
		if (uid != null) {
			headers.put(HEADER_UID, uid);
		}
		return headers;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			parsed = new String(response.data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform's default charset; UTF-8 is always supported, so this
			// path is not expected to run.
			parsed = new String(response.data);
		}
		// The cache entry is built from the response headers as usual.
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}
}
