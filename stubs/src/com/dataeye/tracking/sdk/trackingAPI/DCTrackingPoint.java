/*
 * Stand-in for the DataEye tracking SDK's com.dataeye.tracking.sdk.trackingAPI.DCTrackingPoint (an ad/tracking
 * SDK the build cannot have). Nothing is sent anywhere: each call is only logged.
 */
package com.dataeye.tracking.sdk.trackingAPI;

import android.util.Log;

public class DCTrackingPoint {

	private static final String TAG = "DCTrackingPoint";

	public static void createAccount(String accountId) {
		record("createAccount:" + accountId);
	}

	public static void login(String accountId) {
		record("login:" + accountId);
	}

	private static void record(String event) {
		Log.i(TAG, event);
	}
}
