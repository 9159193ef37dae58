/*
 * Supplies device identifiers through one lazily created instance. IMEI falls back to ANDROID_ID,
 * and IP tries the Wi-Fi connection before scanning every network interface. MAC1 and IP both
 * reach the Wi-Fi connection info through wifiInfo. Each lookup catches its own exceptions and
 * returns an empty string rather than null.
 */
package com.calribex.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/** Device identifiers for the platform's reports. Each returns "" rather than failing. */
public class DeviceUtil {

	private static DeviceUtil instance;

	private DeviceUtil() {
	}

	/**
	 * Synchronized, so callers on different threads racing here still create only one instance.
	 */
	public static synchronized DeviceUtil getInstance() {
		if (instance == null) {
			instance = new DeviceUtil();
		}
		return instance;
	}

	/** The IMEI (needs READ_PHONE_STATE); else the ANDROID_ID; else "". */
	@SuppressWarnings("deprecation")
	public String IMEI(Context con) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) con
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Without the phone permission or telephony this throws, and the catch leaves imei
			// null so the fallback below runs.
			imei = tm.getDeviceId();
		} catch (Exception e) {
			// no permission, or no telephony on this device
			System.out.println("IMEI unavailable: " + e);
		}
		// An empty id is treated the same as a missing one.
		if (imei == null || imei.length() == 0) {
			try {
				imei = Settings.Secure.getString(con.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
				imei = null;
			}
		}
		return imei == null ? "" : imei;
	}

	/** The Wi-Fi MAC address as WifiManager reports it, or "". */
	@SuppressWarnings("deprecation")
	public String MAC1(Context con) {
		try {
			WifiInfo info = wifiInfo(con);
			if (info.getMacAddress() != null) {
				return info.getMacAddress();
			}
		} catch (Exception e) {
			System.out.println("MAC unavailable: " + e);
		}
		return "";
	}

	/** The Wi-Fi IPv4 address, else the first non-loopback IPv4 address of any interface, else "". */
	@SuppressWarnings("deprecation")
	public String IP(Context con) {
		try {
			WifiInfo info = wifiInfo(con);
			// A zero address counts as none, so a device off Wi-Fi goes on to the interface scan.
			if (info.getIpAddress() != 0) {
				// The int holds the first octet in its lowest byte, and the masks undo sign
				// extension: 0x0100A8C0 gives 192.168.0.1.
				int ip = info.getIpAddress();
				return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "."
						+ ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
			}
		} catch (Exception e) {
			System.out.println("Wi-Fi IP unavailable: " + e);
		}
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			while (nis != null && nis.hasMoreElements()) {
				Enumeration<InetAddress> addrs = nis.nextElement().getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress a = addrs.nextElement();
					// The first non-loopback IPv4 address in enumeration order wins; IPv6
					// addresses are skipped.
					if (!a.isLoopbackAddress() && a instanceof Inet4Address) {
						return a.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			System.out.println("IP unavailable: " + e);
		}
		return "";
	}

	private static WifiInfo wifiInfo(Context con) {
		WifiManager wm = (WifiManager) con.getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);
		return wm.getConnectionInfo();
	}
}
