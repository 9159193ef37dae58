/*
 * Supplies one device identifier per process. The first constructed instance loads it from a
 * private preferences file; if none is stored it takes the telephony device id, or a random UUID
 * when that is null, and saves it with a synchronous commit. Later instances reuse the static
 * value, and the second null check under the class lock lets only one thread generate and store
 * it.
 */
package com.calribex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class WKDevice {

	protected static final String PREFS_FILE = "device_id.xml";
	protected static final String PREFS_DEVICE_ID = "device_id";
	/**
	 * Shared by all instances; once set it is never changed.
	 */
	protected static String deviceId;

	public WKDevice(Context context) {
		if (deviceId == null) {
			synchronized (WKDevice.class) {
				if (deviceId == null) {
					SharedPreferences prefs = context.getSharedPreferences(
							PREFS_FILE, Context.MODE_PRIVATE);
					deviceId = prefs.getString(PREFS_DEVICE_ID, null);
					if (deviceId == null) {// 没有，则生成一个并存储
						final TelephonyManager tm = (TelephonyManager) context
								.getSystemService(Context.TELEPHONY_SERVICE);
						final String tmDevice = tm.getDeviceId();
						try {
							deviceId = tmDevice == null ? UUID.randomUUID()
									.toString()// 获取UUID
									: tmDevice;
						} catch (Exception e) {// 获得一个随机数
							deviceId = String.valueOf(Math.random() * 1000000 + 1000000);// 1000000~2000000
						}
						prefs.edit().putString(PREFS_DEVICE_ID, deviceId)
								.commit();// 存储
					}
				}
			}
		}

	}
	/** 获得设备的唯一标识 */
	public String getDeviceId() {
		return deviceId;
	}
}
