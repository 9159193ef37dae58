package com.calrania.sanguoage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Blocking form POST for the statistics call: fill the params, then send(url) on a worker thread.
 * Params are kept per calling thread, because Sanguo fills and sends them from a new thread each time and two
 * such threads may overlap.
 */
public class HttpUtils {

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 15000;

	/**
	 * One map per thread; insertion order is kept, so params go out in the order set. send does
	 * not clear them, so call cleanHttpParam before reusing a thread.
	 */
	private final ThreadLocal<LinkedHashMap<String, String>> params = new ThreadLocal<LinkedHashMap<String, String>>() {
		@Override
		protected LinkedHashMap<String, String> initialValue() {
			return new LinkedHashMap<String, String>();
		}
	};

	public void cleanHttpParam() {
		params.get().clear();
	}

	/**
	 * A null value is sent as an empty value.
	 */
	public void setHttpParam(String name, String value) {
		params.get().put(name, value == null ? "" : value);
	}

	/**
	 * POSTs the params, form-encoded in UTF-8, to url and returns the response body; null on any error or an
	 * HTTP error status. Blocks: call it off the main thread.
	 */
	public String send(String url) {
		HttpURLConnection conn = null;
		try {
			// Encoding happens before connecting, so a failure here leaves conn null and nothing
			// is opened.
			byte[] body = encode(params.get()).getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Sends a Content-Length and avoids buffering the body inside the connection; must
			// come before getOutputStream.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream os = conn.getOutputStream();
			try {
				os.write(body);
				os.flush();
			} finally {
				os.close();
			}
			// Reading the status completes the request; the body must already be written and
			// closed.
			int code = conn.getResponseCode();
			// The error body is not read; callers only see null.
			if (code < 200 || code >= 300) {
				T.e("HttpUtils " + url + " -> HTTP " + code);
				return null;
			}
			String result = read(conn.getInputStream());
			T.i("HttpUtils " + url + " -> " + result);
			return result;
		} catch (Exception e) {
			T.e("HttpUtils " + url + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				// Runs on every path, including the early null return, so the connection is always
				// released.
				conn.disconnect();
			}
		}
	}

	/**
	 * Example: {a=1, b="x y"} gives "a=1&b=x+y", since URLEncoder turns a space into '+'. An empty
	 * map gives "".
	 */
	private static String encode(Map<String, String> map) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> en : map.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(en.getKey(), "UTF-8"));
			sb.append('=');
			sb.append(URLEncoder.encode(en.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	private static String read(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			return new String(bos.toByteArray(), "UTF-8");
		} finally {
			is.close();
		}
	}
}
