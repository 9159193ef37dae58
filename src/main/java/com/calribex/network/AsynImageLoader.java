package com.calribex.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads an ImageView's picture from the URL in its tag: downloads off the main thread, keeps the
 * decoded bitmaps in memory, and sets the picture through the given handler if the view still
 * shows the same URL.
 */
public class AsynImageLoader {

	private static final int TIMEOUT_MS = 15000;

	private final Handler handler;
	private final Map<String, Bitmap> cache = Collections
			.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Two daemon threads: at most two downloads run at once, and they never keep the process
	 * alive.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(2,
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "AsynImageLoader");
					t.setDaemon(true);
					return t;
				}
			});

	public AsynImageLoader(Handler handler) {
		this.handler = handler;
	}

	/** Shows the picture at the URL held in the view's tag; does nothing without a tag. */
	public void loadBitmap(final ImageView view) {
		Object tag = view.getTag();
		if (tag == null || tag.toString().length() == 0) {
			return;
		}
		final String url = tag.toString();
		// A cache hit is applied at once on the calling thread, which therefore must be the main
		// thread.
		Bitmap cached = cache.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				// Failures are not cached, so a later call for the same URL tries again.
				if (bitmap == null) {
					return;
				}
				// Nothing evicts entries, so every bitmap stays in memory for the life of this
				// loader.
				cache.put(url, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The view may have been reused for another URL during the download; set
						// the bitmap only if the tag still matches.
						if (url.equals(String.valueOf(view.getTag()))) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap download(String url) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				System.out.println("image " + url + ": HTTP " + conn.getResponseCode());
				return null;
			}
			in = conn.getInputStream();
			// decodeStream returns null for data it cannot decode, and the caller treats that like
			// a failure.
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			System.out.println("image " + url + " failed: " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
