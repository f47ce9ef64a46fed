// Part of the stand-in for the app's API server (test sources only): routing table and dispatch.
package com.dravario.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

/**
 * The stand-in for the app's API server. install() routes every http/https URL of this JVM here
 * (see StubRouting for how that works across Robolectric's class loaders); each request goes by
 * PATH to the handler its area class registered, one request at a time, against Store.get().
 * An area adds itself with one line in the static block below.
 */
public final class StubServer {

	/** A handler: returns a JSONObject (sent as JSON) or a Reply.Raw, or throws Reply.Failure. */
	public interface Route {
		Object handle(Req req);
	}

	private static final Map<String, Route> ROUTES = new HashMap<String, Route>();
	private static final AtomicInteger IN_FLIGHT = new AtomicInteger();
	private static final AtomicInteger SERVED = new AtomicInteger();
	/** While true the network is down: every request fails with HTTP 503 and reaches no handler. */
	public static volatile boolean offline;

	static {
		UserApi.register();
		FriendApi.register();
		MsgApi.register();
		NoticeApi.register();
		ProApi.register();
		ItemApi.register();
		DealApi.register();
		SysApi.register();
		JobApi.register();
	}

	private StubServer() {
	}

	/** Registers a handler for a path; a path ending in "/" takes every path below it. */
	public static void route(String path, Route route) {
		if (ROUTES.put(path, route) != null) {
			throw new IllegalStateException("API stand-in: two handlers for " + path);
		}
	}

	/**
	 * Routes this JVM's http/https URLs to the stand-in of the calling class-loader world (safe to
	 * call from every test). The factory is installed through the system class loader's copy of
	 * StubRouting, so there is one per JVM whichever loader runs this.
	 */
	public static synchronized void install() {
		Store.get();
		Function<Object[], Object[]> dispatcher = StubServer::dispatch;
		Class<?> routing;
		try {
			routing = Class.forName(StubRouting.class.getName(), true, ClassLoader.getSystemClassLoader());
		} catch (ClassNotFoundException e) {
			routing = StubRouting.class;
		}
		try {
			routing.getMethod("install", Function.class).invoke(null, dispatcher);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("API stand-in: routing not installed", e);
		}
	}

	/** The code the stand-in made for this phone (null when none is pending). */
	public static String smsCode(String phone) {
		synchronized (Store.class) {
			return Store.get().smsCodes.get(phone);
		}
	}

	/** Requests being answered right now. */
	public static int inFlight() {
		return IN_FLIGHT.get();
	}

	/** Requests answered so far. */
	public static int served() {
		return SERVED.get();
	}

	/** Calls an endpoint in-process as user uid (0 = logged out) with form params; the JSON reply. */
	public static JSONObject call(long uid, String path, String... keysAndValues) {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(encode(keysAndValues[i])).append('=').append(encode(keysAndValues[i + 1]));
		}
		Map<String, List<String>> headers = new HashMap<String, List<String>>();
		headers.put("X-Uid", Collections.singletonList("" + uid));
		Object[] reply = dispatch(new Object[] { "POST", "http://api.service.example" + path, headers,
				form.toString().getBytes(StandardCharsets.UTF_8) });
		return JSON.parseObject(new String((byte[]) reply[2], StandardCharsets.UTF_8));
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** {method, url, headers, body} -> {status, headers, body}; see StubRouting. */
	static Object[] dispatch(Object[] request) {
		IN_FLIGHT.incrementAndGet();
		try {
			@SuppressWarnings("unchecked")
			Map<String, List<String>> headers = (Map<String, List<String>>) request[2];
			Req req = new Req((String) request[0], (String) request[1], headers, (byte[]) request[3]);
			Object reply = handle(req);
			Reply.Raw raw = reply instanceof Reply.Raw ? (Reply.Raw) reply
					: new Reply.Raw(200, "application/json; charset=utf-8", JSON.toJSONBytes(reply,
							SerializerFeature.DisableCircularReferenceDetect));
			Map<String, String> replyHeaders = new LinkedHashMap<String, String>();
			replyHeaders.put("Content-Type", raw.contentType);
			replyHeaders.put("Content-Length", "" + raw.data.length);
			replyHeaders.put("Cache-Control", "no-cache");
			return new Object[] { raw.status, replyHeaders, raw.data };
		} finally {
			IN_FLIGHT.decrementAndGet();
			SERVED.incrementAndGet();
		}
	}

	private static Object handle(Req req) {
		if (offline) {
			return new Reply.Raw(503, "text/plain; charset=utf-8", new byte[0]);
		}
		Route route = ROUTES.get(req.path);
		for (String path = req.path; route == null && path.lastIndexOf('/') > 0; ) {
			path = path.substring(0, path.lastIndexOf('/'));
			route = ROUTES.get(path + "/");
		}
		if (route == null) {
			System.err.println("API stand-in: no handler for " + req.method + " " + req.path);
			return new Reply.Raw(404, "application/json; charset=utf-8",
					JSON.toJSONBytes(Reply.fail(Reply.NOT_FOUND, "no handler for " + req.path).json()));
		}
		synchronized (Store.class) {
			try {
				return route.handle(req);
			} catch (Reply.Failure failure) {
				return failure.json();
			} catch (RuntimeException e) {
				System.err.println("API stand-in: handler for " + req.path + " failed");
				e.printStackTrace();
				return new Reply.Raw(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
		}
	}
}
