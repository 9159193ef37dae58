/*
 * Stand-in for the DataEye tracking SDK's com.dataeye.tracking.sdk.trackingAPI.DCTrackingPoint (an ad/tracking
 * SDK the build cannot have). Nothing is sent anywhere: each call is logged and recorded in `events`.
 */
package com.dataeye.tracking.sdk.trackingAPI;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DCTrackingPoint {

	private static final String TAG = "DCTrackingPoint";

	/** Every call, oldest first: "createAccount:<accountId>", "login:<accountId>". */
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public static void createAccount(String accountId) {
		record("createAccount:" + accountId);
	}

	public static void login(String accountId) {
		record("login:" + accountId);
	}

	private static void record(String event) {
		events.add(event);
		Log.i(TAG, event);
	}
}
