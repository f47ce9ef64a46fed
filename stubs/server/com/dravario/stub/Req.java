// Part of the stand-in for the app's API server (test sources only): one parsed request.
package com.dravario.stub;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Method, path, query and form parameters (urlencoded or multipart text parts), uploaded files
 * and headers of a request, with typed getters. The caller is the X-Uid header (0 = logged out).
 */
public class Req {

	public static class Upload {
		public String name;
		public String filename;
		public String contentType;
		public byte[] data;
	}

	public final String method;
	public final String path;
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	public final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	public final List<Upload> files = new java.util.ArrayList<Upload>();

	public Req(String method, String url, Map<String, List<String>> headerLists, byte[] body) {
		this.method = method;
		URI uri = URI.create(url.replace(" ", "%20"));
		this.path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
		for (Map.Entry<String, List<String>> e : headerLists.entrySet()) {
			if (e.getKey() != null && !e.getValue().isEmpty()) {
				headers.put(e.getKey(), e.getValue().get(0));
			}
		}
		parseUrlencoded(uri.getRawQuery());
		String type = headers.containsKey("Content-Type") ? headers.get("Content-Type") : "";
		if (type.startsWith("multipart/")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9));
		} else if (body.length > 0) {
			parseUrlencoded(new String(body, StandardCharsets.ISO_8859_1));
		}
	}

	private void parseUrlencoded(String text) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Bytes map 1:1 to ISO-8859-1 chars, so the body is split as text and each part turned back into bytes. */
	private void parseMultipart(byte[] body, String boundary) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary.replace("\"", ""), -1)) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			String name = attr(head, "name");
			String filename = attr(head, "filename");
			byte[] data = content.getBytes(StandardCharsets.ISO_8859_1);
			if (filename == null) {
				params.put(name, new String(data, StandardCharsets.UTF_8));
			} else {
				Upload upload = new Upload();
				upload.name = name;
				upload.filename = filename;
				int ct = head.toLowerCase().indexOf("content-type:");
				upload.contentType = ct < 0 ? "application/octet-stream" : head.substring(ct + 13).split("\r\n")[0].trim();
				upload.data = data;
				files.add(upload);
			}
		}
	}

	private static String attr(String head, String key) {
		int at = head.indexOf("; " + key + "=\"");
		if (at < 0) {
			return null;
		}
		int start = at + key.length() + 4;
		return head.substring(start, head.indexOf('"', start));
	}

	/** The caller's uid from the X-Uid header; 0 when logged out. */
	public long uid() {
		String uid = headers.get("X-Uid");
		try {
			return uid == null || uid.isEmpty() ? 0 : Long.parseLong(uid.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The caller's uid; an error reply when logged out or unknown. */
	public long me() {
		long uid = uid();
		if (uid == 0 || !Store.get().users.containsKey(uid)) {
			throw Reply.fail(Reply.NOT_LOGGED_IN, "请先登录");
		}
		return uid;
	}

	public String str(String name) {
		String value = params.get(name);
		return value == null ? "" : value;
	}

	/** A parameter that must not be empty; an error reply otherwise. */
	public String need(String name) {
		String value = str(name).trim();
		if (value.isEmpty()) {
			throw Reply.fail(Reply.BAD_PARAM, "缺少参数 " + name);
		}
		return value;
	}

	public long lng(String name) {
		String value = str(name).trim();
		try {
			return value.isEmpty() ? 0 : Long.parseLong(value);
		} catch (NumberFormatException e) {
			throw Reply.fail(Reply.BAD_PARAM, "参数错误 " + name);
		}
	}

	public int num(String name, int fallback) {
		return str(name).trim().isEmpty() ? fallback : (int) lng(name);
	}
}
