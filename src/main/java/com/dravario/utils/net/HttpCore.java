/*
 * Writes a multipart/form-data body by hand over HttpURLConnection and reads back the status and
 * the whole body as a UTF-8 string. postMultipart catches every IOException itself, so callers
 * check code and body rather than catching exceptions.
 */
package com.dravario.utils.net;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Blocking HTTP calls made outside Volley (file uploads).
 */
public class HttpCore {

	public static class HttpResult {
		public int code;
		public String body;

		public boolean isSuccess() {
			// Only 200 counts; 201, 204 and the other 2xx codes report false.
			return code == HttpURLConnection.HTTP_OK;
		}
	}

	/**
	 * POSTs params as text parts and the file (if any) as part fileField, multipart/form-data.
	 * A failed connection gives a result with code 0 and a null body.
	 */
	public static HttpResult postMultipart(String url, Map<String, String> headers, ParamList params,
			String fileField, String filePath) {
		HttpResult result = new HttpResult();
		// Time-based; every part opens with "--" plus this boundary, and the body ends with it
		// plus a trailing "--".
		String boundary = "----dravario" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// 15 s to connect, 30 s between reads.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// Set after Content-Type, so a Content-Type header from the caller replaces the
			// multipart one.
			for (Map.Entry<String, String> header : headers.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// Each param becomes one text part in list order, and duplicate names are sent as
			// separate parts.
			for (ParamList.Param param : params) {
				out.write(("--" + boundary + "\r\n"
						+ "Content-Disposition: form-data; name=\"" + param.name + "\"\r\n\r\n"
						+ param.value + "\r\n").getBytes("UTF-8"));
			}
			// A null filePath sends only the text parts.
			if (filePath != null) {
				File file = new File(filePath);
				out.write(("--" + boundary + "\r\n"
						+ "Content-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + file.getName() + "\"\r\n"
						+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				try {
					copy(in, out);
				} finally {
					in.close();
				}
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.flush();
			out.close();

			result.code = conn.getResponseCode();
			// Codes of 400 and above carry their body on the error stream, which may be null.
			InputStream in = result.code < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in != null) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				try {
					copy(in, body);
				} finally {
					in.close();
				}
				result.body = new String(body.toByteArray(), "UTF-8");
			}
		} catch (IOException e) {
			// Leaves code at 0 and body null if connecting or writing failed; if reading the body
			// failed, code is already set but body stays null.
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	private static void copy(InputStream in, java.io.OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
	}
}
