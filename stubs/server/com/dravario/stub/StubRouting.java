// Part of the stand-in for the app's API server (test sources only): the network routing.
//
// URL.setURLStreamHandlerFactory may be called once per JVM, and Robolectric loads test classes
// (this one too) again in each of its sandbox class loaders. So the factory is always installed
// from the copy of this class that the JVM's system class loader holds (StubServer.install asks
// that loader for it), and that copy keeps one JVM-wide `target`: the dispatcher of whichever
// class-loader world called install last. This class uses JDK types only, so the two worlds meet
// through java.util.function.Function, which both see as the same class. The System property
// GUARD records that the factory is in place.
package com.dravario.stub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Answers every http and https URL with a connection that hands the request to the stand-in in
 * this process. Request: {method, url, headers (Map of Lists), body byte[]}; reply: {Integer
 * status, Map of header names to values, byte[] body}.
 */
public final class StubRouting extends URLStreamHandler implements URLStreamHandlerFactory {

	public static final String GUARD = "dravario.stub.routing";

	private static volatile Function<Object[], Object[]> target;

	/** Points the routing at this dispatcher and installs the factory on the first call in the JVM. */
	public static synchronized void install(Function<Object[], Object[]> dispatcher) {
		target = dispatcher;
		if (System.getProperty(GUARD) == null) {
			URL.setURLStreamHandlerFactory(new StubRouting());
			System.setProperty(GUARD, String.valueOf(StubRouting.class.getClassLoader()));
		}
	}

	@Override
	public URLStreamHandler createURLStreamHandler(String protocol) {
		return "http".equals(protocol) || "https".equals(protocol) ? this : null;
	}

	@Override
	protected URLConnection openConnection(URL url) {
		return new Connection(url);
	}

	static final class Connection extends HttpURLConnection {
		private final ByteArrayOutputStream body = new ByteArrayOutputStream();
		private int status = -1;
		private Map<String, String> replyHeaders;
		private byte[] replyBody;

		Connection(URL url) {
			super(url);
		}

		/**
		 * Unlike the JDK's connection, this opens nothing; the request goes out on the first read
		 * of the status, body or headers.
		 */
		@Override
		public void connect() {
		}

		@Override
		public void disconnect() {
		}

		@Override
		public boolean usingProxy() {
			return false;
		}

		@Override
		public OutputStream getOutputStream() throws IOException {
			if (status != -1) {
				throw new IOException("request already sent");
			}
			if ("GET".equals(method)) {
				method = "POST";
			}
			return body;
		}

		private synchronized void exchange() throws IOException {
			if (status != -1) {
				return;
			}
			Function<Object[], Object[]> dispatcher = target;
			if (dispatcher == null) {
				throw new IOException("API stand-in not installed");
			}
			Map<String, List<String>> headers = getRequestProperties();
			connected = true;
			Object[] reply = dispatcher.apply(new Object[] { method, url.toString(), headers, body.toByteArray() });
			@SuppressWarnings("unchecked")
			Map<String, String> h = (Map<String, String>) reply[1];
			replyHeaders = h;
			replyBody = (byte[]) reply[2];
			status = (Integer) reply[0];
		}

		@Override
		public int getResponseCode() throws IOException {
			exchange();
			return status;
		}

		@Override
		public String getResponseMessage() throws IOException {
			exchange();
			// The message is fixed per status here, not the server's reason phrase as in the JDK.
			return status == 200 ? "OK" : status == 404 ? "Not Found" : "Error";
		}

		@Override
		public InputStream getInputStream() throws IOException {
			exchange();
			// Any status from 400 up gives FileNotFoundException here, where the JDK gives it only
			// for 404 and 410.
			if (status >= 400) {
				throw new FileNotFoundException(url.toString());
			}
			return new ByteArrayInputStream(replyBody);
		}

		@Override
		public InputStream getErrorStream() {
			return status >= 400 ? new ByteArrayInputStream(replyBody) : null;
		}

		private Map<String, String> headers() {
			try {
				exchange();
			} catch (IOException e) {
				return Collections.emptyMap();
			}
			return replyHeaders;
		}

		@Override
		public String getHeaderField(String name) {
			for (Map.Entry<String, String> e : headers().entrySet()) {
				if (e.getKey().equalsIgnoreCase(name)) {
					return e.getValue();
				}
			}
			return null;
		}

		@Override
		public Map<String, List<String>> getHeaderFields() {
			Map<String, List<String>> fields = new LinkedHashMap<String, List<String>>();
			for (Map.Entry<String, String> e : headers().entrySet()) {
				fields.put(e.getKey(), Collections.singletonList(e.getValue()));
			}
			return fields;
		}

		@Override
		public String getHeaderFieldKey(int n) {
			// Index 0 is the first reply header here, not the status line with a null key as in
			// the JDK.
			List<String> keys = new ArrayList<String>(headers().keySet());
			return n < keys.size() ? keys.get(n) : null;
		}

		@Override
		public String getHeaderField(int n) {
			String key = getHeaderFieldKey(n);
			return key == null ? null : replyHeaders.get(key);
		}
	}
}
