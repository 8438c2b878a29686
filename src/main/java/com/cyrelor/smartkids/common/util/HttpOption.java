package com.cyrelor.smartkids.common.util;

import com.cyrelor.smartkids.common.application.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Synchronous HTTP calls for the tasks, run on their worker thread. Every call sends the session
 * cookie held in BaseApplication and stores the one the server sets. Each returns the response
 * body, or null when anything fails; none throws.
 */
public class HttpOption {

	private static final int TIMEOUT = 15 * 1000;
	private static final String CHARSET = "UTF-8";
	private static final String SESSION_COOKIE = "JSESSIONID";

	/**
	 * GET, with the parameters appended as a query string
	 * 
	 * @param url
	 * @param params may be null
	 * @return 返回内容，失败为 null
	 */
	public static String getResponseForGet(String url, Map<String, String> params) {
		try {
			String query = encodeParams(params);
			if (query.length() > 0) {
				url = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
			}
			HttpURLConnection conn = openConnection(url, "GET");
			return readResponse(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * POST, with the parameters as an x-www-form-urlencoded body
	 * 
	 * @param url
	 * @param params may be null or empty (empty body)
	 * @return 返回内容，失败为 null
	 */
	public static String getResponseForPost(String url, Map<String, String> params) {
		try {
			byte[] body = encodeParams(params).getBytes(CHARSET);
			HttpURLConnection conn = openConnection(url, "POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=" + CHARSET);
			writeBody(conn, body);
			return readResponse(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * multipart/form-data upload: File values become file parts, other values text parts, null
	 * values are left out. Despite the name it is sent with POST, the method multipart forms use.
	 * 
	 * @param url
	 * @param params may be null
	 * @return 返回内容，失败为 null
	 */
	public static String getResponseForPut(String url, Map<String, Object> params) {
		try {
			String boundary = "----SmartKids" + System.currentTimeMillis();
			byte[] body = buildMultipart(params, boundary);
			HttpURLConnection conn = openConnection(url, "POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			writeBody(conn, body);
			return readResponse(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static HttpURLConnection openConnection(String url, String method) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setUseCaches(false);
		String cookie = BaseApplication.SCOOKIE;
		if (cookie != null) {
			conn.setRequestProperty("Cookie", cookie);
		}
		return conn;
	}

	private static void writeBody(HttpURLConnection conn, byte[] body) throws IOException {
		conn.setDoOutput(true);
		conn.setFixedLengthStreamingMode(body.length);
		OutputStream out = conn.getOutputStream();
		try {
			out.write(body);
		} finally {
			out.close();
		}
	}

	/**
	 * Keeps the session cookie, then returns the body of a 2xx response, else null.
	 */
	private static String readResponse(HttpURLConnection conn) throws IOException {
		try {
			int code = conn.getResponseCode();
			saveSessionCookie(conn);
			if (code < 200 || code >= 300) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return new String(readAll(in), CHARSET);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private static void saveSessionCookie(HttpURLConnection conn) {
		for (int i = 0;; i++) {
			String value = conn.getHeaderField(i);
			String key = conn.getHeaderFieldKey(i);
			if (value == null && key == null) {
				break;
			}
			if (key == null || value == null || !"Set-Cookie".equalsIgnoreCase(key)) {
				continue;
			}
			String pair = value.split(";", 2)[0].trim();
			int eq = pair.indexOf('=');
			if (eq > 0 && SESSION_COOKIE.equalsIgnoreCase(pair.substring(0, eq).trim())) {
				String id = pair.substring(eq + 1).trim();
				BaseApplication.JSESSIONID = id;
				BaseApplication.SCOOKIE = SESSION_COOKIE + "=" + id;
			}
		}
	}

	private static String encodeParams(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			return "";
		}
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getKey() == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			String value = entry.getValue() == null ? "" : entry.getValue();
			sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
					.append(URLEncoder.encode(value, CHARSET));
		}
		return sb.toString();
	}

	private static byte[] buildMultipart(Map<String, Object> params, String boundary)
			throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				Object value = entry.getValue();
				if (entry.getKey() == null || value == null) {
					continue;
				}
				out.write(("--" + boundary + "\r\n").getBytes(CHARSET));
				if (value instanceof File) {
					File file = (File) value;
					String type = URLConnection.guessContentTypeFromName(file.getName());
					out.write(("Content-Disposition: form-data; name=\"" + entry.getKey()
							+ "\"; filename=\"" + file.getName() + "\"\r\n").getBytes(CHARSET));
					out.write(("Content-Type: "
							+ (type == null ? "application/octet-stream" : type) + "\r\n\r\n")
							.getBytes(CHARSET));
					InputStream in = new FileInputStream(file);
					try {
						out.write(readAll(in));
					} finally {
						in.close();
					}
				} else {
					out.write(("Content-Disposition: form-data; name=\"" + entry.getKey()
							+ "\"\r\n\r\n").getBytes(CHARSET));
					out.write(String.valueOf(value).getBytes(CHARSET));
				}
				out.write("\r\n".getBytes(CHARSET));
			}
		}
		out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
		return out.toByteArray();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}
}
