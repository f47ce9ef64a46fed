// Part of the stand-in for the app's API server (test sources only): reply and paging helpers.
package com.dravario.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * Replies in the app's conventions: plain JSON objects, errors as HTTP 200 with
 * {"result":false,"error_code":N,"error_msg":"..."} (thrown as Reply.Failure), raw bytes for
 * files, and paging by cursor (id of the last row shown; 0 or "" = first page) and count.
 */
public final class Reply {

	public static final int NOT_LOGGED_IN = 1001;
	public static final int BAD_PARAM = 1002;
	public static final int NOT_FOUND = 1003;
	public static final int BAD_SIGN = 1004;
	public static final int WRONG_CODE = 1005;
	public static final int NO_BALANCE = 1006;
	public static final int FORBIDDEN = 1007;
	public static final int CONFLICT = 1008;

	/** An error reply; handlers throw it. */
	public static class Failure extends RuntimeException {
		private static final long serialVersionUID = 1L;
		public final int code;

		Failure(int code, String msg) {
			super(msg);
			this.code = code;
		}

		JSONObject json() {
			return obj("result", false, "error_code", code, "error_msg", getMessage());
		}
	}

	/** A non-JSON reply (file bytes, or a bare HTTP status). */
	public static class Raw {
		public final int status;
		public final String contentType;
		public final byte[] data;

		public Raw(int status, String contentType, byte[] data) {
			this.status = status;
			this.contentType = contentType;
			this.data = data;
		}
	}

	private Reply() {
	}

	public static Failure fail(int code, String msg) {
		return new Failure(code, msg);
	}

	/** A JSON object from alternating keys and values. */
	public static JSONObject obj(Object... keysAndValues) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < keysAndValues.length; i += 2) {
			o.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return o;
	}

	/** {"result":true} plus the given keys and values. */
	public static JSONObject ok(Object... keysAndValues) {
		JSONObject o = obj("result", true);
		o.putAll(obj(keysAndValues));
		return o;
	}

	/** A copy of row holding only the given keys (missing ones left out). */
	public static JSONObject pick(JSONObject row, String... keys) {
		JSONObject o = new JSONObject(true);
		for (String key : keys) {
			if (row != null && row.containsKey(key)) {
				o.put(key, row.get(key));
			}
		}
		return o;
	}

	/**
	 * One page of rows, already in list order: the rows after the one whose idKey equals the
	 * "cursor" param (all from the start when it is 0 or empty), at most "count" of them.
	 * A cursor that names no row gives an empty page.
	 */
	public static JSONArray page(List<JSONObject> rows, String idKey, Req req, int defaultCount) {
		long cursor = req.lng("cursor");
		int count = req.num("count", defaultCount);
		int start = 0;
		if (cursor != 0) {
			start = rows.size();
			for (int i = 0; i < rows.size(); i++) {
				if (rows.get(i).getLongValue(idKey) == cursor) {
					start = i + 1;
					break;
				}
			}
		}
		return new JSONArray(new java.util.ArrayList<Object>(rows.subList(start, Math.min(rows.size(), start + Math.max(count, 0)))));
	}
}
