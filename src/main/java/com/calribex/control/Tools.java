package com.calribex.control;

import android.content.Context;

import com.calribex.util.DeviceUtil;

import java.net.NetworkInterface;

/** Device helpers and the tap guard used by the SDK facade and its screens. */
public class Tools {

	private static final long FAST_CLICK_MS = 1000;
	/**
	 * Starts at 0, so the first call is always accepted.
	 */
	private static long lastClickTime;

	/** The device IMEI, with DeviceUtil's fallback when it cannot be read. */
	public static String getimei(Context con) {
		return DeviceUtil.getInstance().IMEI(con);
	}

	/** The wlan0 hardware address, or "cantget". */
	public static String getMac() {
		try {
			NetworkInterface ni = NetworkInterface.getByName("wlan0");
			byte[] hw = ni == null ? null : ni.getHardwareAddress();
			if (hw != null) {
				StringBuilder sb = new StringBuilder();
				for (byte b : hw) {
					// Each byte becomes two lowercase hex digits joined by ':', for example
					// "02:00:00:00:00:00".
					sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b & 0xFF));
				}
				return sb.toString();
			}
		} catch (Exception e) {
			// no such interface, or no permission to read it
		}
		return "cantget";
	}

	/**
	 * True when called again within 1 s of the last accepted call (that call is then ignored and
	 * does not restart the interval); false otherwise, and the time is recorded.
	 */
	public synchronized static boolean isFastClick() {
		long time = System.currentTimeMillis();
		// Measured from the last accepted call, so taps at 0, 600 and 1100 ms give false, true,
		// false.
		if (time - lastClickTime < FAST_CLICK_MS) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
