package com.calribex.prestener;

import android.content.Context;

import com.calribex.control.XmwLog;

/**
 * Ad-attribution (JRTT) start-up. No attribution SDK ships with this app, so initJRTT only logs
 * that the init step ran.
 */
public class XMWPrestener {

	private static XMWPrestener instance;

	private XMWPrestener() {
	}

	/**
	 * con is not used; one instance serves every context.
	 */
	public static synchronized XMWPrestener getInstance(Context con) {
		if (instance == null) {
			instance = new XMWPrestener();
		}
		return instance;
	}

	public void initJRTT(Context con) {
		XmwLog.i("initJRTT: attribution init recorded");
	}
}
