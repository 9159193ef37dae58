package com.calrania.sanguoage;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * Small shell helpers: logging, toasts from any thread, and the wifi check.
 */
public final class T {

	private static final String TAG = "Sanguo";

	private T() {
	}

	public static void e(String msg) {
		// A null msg is logged as "null" instead of reaching Log.
		Log.e(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	/**
	 * Shows a short toast. Callable from any thread: off the main thread the toast is posted to the main looper.
	 */
	public static void toast(final String msg, final Context ctx) {
		// Both branches show the toast on the main thread. The posted runnable holds ctx until it
		// runs.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * True when the active network is a connected wifi network.
	 */
	public static boolean isWifi(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null here; mobile or other network types give false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
