/*
 * Stand-in for the DataEye tracking SDK's com.dataeye.tracking.sdk.trackingAPI.DCTrackingAgent (an ad/tracking
 * SDK the build cannot have). Nothing is sent anywhere: each call is logged and recorded in `events`, so a run
 * can read them. The tracking uid is a random UUID kept per app in SharedPreferences.
 */
package com.dataeye.tracking.sdk.trackingAPI;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class DCTrackingAgent {

	private static final String TAG = "DCTrackingAgent";
	private static final String PREFS = "dc_tracking_agent";
	private static final String KEY_UID = "uid";

	/** Every call, oldest first: "init:<appId>:<channelId>", "resume", "pause". */
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public static void initWithAppIdAndChannelId(Context context, String appId, String channelId) {
		record("init:" + appId + ":" + channelId);
	}

	/**
	 * The tracking id of this install: created once, then kept in the app's SharedPreferences.
	 */
	public static synchronized String getUID(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String uid = sp.getString(KEY_UID, null);
		if (uid == null) {
			uid = UUID.randomUUID().toString();
			sp.edit().putString(KEY_UID, uid).commit();
		}
		return uid;
	}

	public static void resume(Context context) {
		record("resume");
	}

	public static void pause(Context context) {
		record("pause");
	}

	private static void record(String event) {
		events.add(event);
		Log.i(TAG, event);
	}
}
