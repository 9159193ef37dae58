package com.calribex.asynchttp;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calribex.asynchttp.support.ParamsWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Asynchronous HTTP client on HttpURLConnection (http and https, the platform's default SSL
 * settings).
 * <p>
 * Each request runs on a background thread; its handler's onResponse is delivered on the main
 * thread. A timeout gives content "timeout" and code 1001; a request that gets no response (no
 * route, unknown host, refused connection, bad URL, other I/O failure) gives content "" and code
 * 1002; otherwise the HTTP status and the body (the error body for non-2xx statuses).
 * get/Bget send the parameters in the query string, post/Bpost as a form body; the B variants
 * are the same requests.
 */
public class AsyncHttpConnection {

	private static final String TAG = "AsyncHttpConnection";
	private static final int CODE_TIMEOUT = 1001;
	private static final int CODE_NO_CONNECTION = 1002;
	private static final String CONTENT_TIMEOUT = "timeout";
	private static final int TIMEOUT_MS = 15000;
	private static final String METHOD_GET = "GET";
	private static final String METHOD_POST = "POST";

	private static AsyncHttpConnection instance;

	private final ExecutorService executor;

	private AsyncHttpConnection() {
		// Threads are created on demand, with no upper bound, and idle ones are reused.
		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			private final AtomicInteger count = new AtomicInteger();

			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "AsyncHttp-" + count.incrementAndGet());
				// Daemon threads do not keep the process's JVM alive while requests are pending.
				t.setDaemon(true);
				return t;
			}
		});
	}

	/**
	 * Synchronized so two first callers cannot build two thread pools.
	 */
	public static synchronized AsyncHttpConnection getInstance() {
		if (instance == null) {
			instance = new AsyncHttpConnection();
		}
		return instance;
	}

	public void get(String url, StringResponseHandler handler) {
		request(METHOD_GET, url, null, handler);
	}

	public void get(String url, ParamsWrapper params, StringResponseHandler handler) {
		request(METHOD_GET, url, params, handler);
	}

	public void post(String url, ParamsWrapper params, StringResponseHandler handler) {
		request(METHOD_POST, url, params, handler);
	}

	public void Bget(String url, ParamsWrapper params, StringResponseHandler handler) {
		request(METHOD_GET, url, params, handler);
	}

	public void Bpost(String url, ParamsWrapper params, StringResponseHandler handler) {
		request(METHOD_POST, url, params, handler);
	}

	/** The one request path: runs off the main thread, answers on the main thread. */
	private void request(final String method, final String url, final ParamsWrapper params,
			final StringResponseHandler handler) {
		// Encoded now, on the caller's thread, so later changes to params do not reach this
		// request. Null or empty params give "": the URL is unchanged and a POST gets an empty
		// body.
		final String query = (params == null || params.isEmpty()) ? "" : params.encode();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				String target = url;
				if (METHOD_GET.equals(method) && query.length() > 0) {
					target = appendQuery(url, query);
				}
				URL u = null;
				String content;
				// -1 means no status yet; the IOException branch uses it to tell "no response"
				// from "body failed to read".
				int code = -1;
				HttpURLConnection conn = null;
				try {
					u = new URL(target);
					conn = (HttpURLConnection) u.openConnection();
					conn.setConnectTimeout(TIMEOUT_MS);
					conn.setReadTimeout(TIMEOUT_MS);
					conn.setUseCaches(false);
					conn.setRequestMethod(method);
					if (METHOD_POST.equals(method)) {
						byte[] body = query.getBytes("UTF-8");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded; charset=UTF-8");
						// Must be set before getOutputStream.
						conn.setFixedLengthStreamingMode(body.length);
						OutputStream out = conn.getOutputStream();
						try {
							out.write(body);
						} finally {
							out.close();
						}
					}
					// Sends the request if it has not gone yet; for GET this is where the
					// connection is made.
					code = conn.getResponseCode();
					InputStream in;
					if (code >= 200 && code < 300) {
						in = conn.getInputStream();
					} else {
						in = conn.getErrorStream();
					}
					// An unknown charset name throws UnsupportedEncodingException, an IOException,
					// so content becomes "" and the status is kept.
					content = read(in, charsetOf(conn.getContentType()));
				} catch (SocketTimeoutException e) {
					Log.w(TAG, method + " " + target + " timed out");
					content = CONTENT_TIMEOUT;
					code = CODE_TIMEOUT;
				} catch (IOException e) {
					Log.w(TAG, method + " " + target + " failed: " + e);
					content = "";
					if (code < 0) {
						// no response at all; a body that failed to read keeps its status
						code = CODE_NO_CONNECTION;
					}
				} catch (RuntimeException e) {
					// e.g. an unsupported URL scheme or a security refusal
					Log.w(TAG, method + " " + target + " failed: " + e);
					content = "";
					code = CODE_NO_CONNECTION;
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				// Outside finally: runs once for every outcome, after disconnect.
				deliver(handler, content, u, code);
			}
		});
	}

	private void deliver(final StringResponseHandler handler, final String content,
			final URL url, final int code) {
		// looked up on each delivery, so a main looper replaced between test runs is still found
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				handler.onResponse(content, url, code);
			}
		});
	}

	private static String appendQuery(String url, String query) {
		// Examples with query "a=1": "h/p" gives "h/p?a=1", "h/p?" gives "h/p?a=1", "h/p?x=2"
		// gives "h/p?x=2&a=1".
		if (url.indexOf('?') < 0) {
			return url + "?" + query;
		}
		if (url.endsWith("?") || url.endsWith("&")) {
			return url + query;
		}
		return url + "&" + query;
	}

	/**
	 * Case-insensitive and quotes are stripped. Example: text/html; Charset="GBK" gives GBK.
	 * Without a charset the result is UTF-8.
	 */
	private static String charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				String p = part.trim();
				if (p.regionMatches(true, 0, "charset=", 0, 8)) {
					String cs = p.substring(8).trim().replace("\"", "");
					if (cs.length() > 0) {
						return cs;
					}
				}
			}
		}
		return "UTF-8";
	}

	private static String read(InputStream in, String charset) throws IOException {
		if (in == null) {
			return "";
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			return bos.toString(charset);
		} finally {
			in.close();
		}
	}
}
