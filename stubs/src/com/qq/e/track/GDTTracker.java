/*
 * Stand-in for Tencent GDT's conversion tracker com.qq.e.track.GDTTracker (an ad/tracking SDK the build cannot
 * have). Nothing is sent anywhere: each call is only logged.
 */
package com.qq.e.track;

import android.content.Context;
import android.util.Log;

public class GDTTracker {

	private static final String TAG = "GDTTracker";

	public static void init(Context context, String appKey) {
		record("init:" + appKey);
	}

	public static void activateApp(Context context) {
		record("activateApp");
	}

	public static void logEvent(Context context, String eventName) {
		record("logEvent:" + eventName);
	}

	private static void record(String event) {
		Log.i(TAG, event);
	}
}
