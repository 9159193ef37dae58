package com.calribex.control;

import android.content.Context;

import com.calribex.util.DeviceUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.NetworkInterface;

/** Device helpers and the tap guard used by the SDK facade and its screens. */
public class Tools {

	private static final long FAST_CLICK_MS = 1000;
	private static long lastClickTime;

	/** The device IMEI, with DeviceUtil's fallback when it cannot be read. */
	public static String getimei(Context con) {
		return DeviceUtil.getInstance().IMEI(con);
	}

	/** The wlan0 hardware address, or "cantget". */
	public static String getMac() {
		String mac = null;
		File file = new File("/sys/class/net/wlan0/address");
		if (file.canRead()) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(file));
				mac = reader.readLine();
			} catch (Exception e) {
				mac = null;
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		if (mac == null || mac.trim().length() == 0) {
			try {
				NetworkInterface ni = NetworkInterface.getByName("wlan0");
				byte[] hw = ni == null ? null : ni.getHardwareAddress();
				if (hw != null && hw.length > 0) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < hw.length; i++) {
						if (i > 0) {
							sb.append(':');
						}
						sb.append(String.format("%02x", hw[i] & 0xFF));
					}
					mac = sb.toString();
				}
			} catch (Exception e) {
				mac = null;
			}
		}
		if (mac == null || mac.trim().length() == 0) {
			return "cantget";
		}
		return mac.trim();
	}

	/**
	 * True when called again within 1 s of the last accepted call (that call is then ignored and
	 * does not restart the interval); false otherwise, and the time is recorded.
	 */
	public synchronized static boolean isFastClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < FAST_CLICK_MS) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
