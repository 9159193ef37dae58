/*
 * Stand-in for Tencent GDT's conversion tracker com.qq.e.track.GDTTracker (an ad/tracking SDK the build cannot
 * have). Nothing is sent anywhere: each call is logged and recorded in `events`.
 */
package com.qq.e.track;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GDTTracker {

	private static final String TAG = "GDTTracker";

	/** Every call, oldest first: "init:<appKey>", "activateApp", "logEvent:<name>". */
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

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
		events.add(event);
		Log.i(TAG, event);
	}
}
