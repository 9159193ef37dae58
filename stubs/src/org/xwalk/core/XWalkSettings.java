/*
 * Stand-in for Crosswalk's org.xwalk.core.XWalkSettings (the Crosswalk runtime is not served by any
 * registry). Only keeps the values it is given so a run can read them back.
 */
package org.xwalk.core;

public class XWalkSettings {

	private boolean mUseWideViewPort = false;

	public synchronized void setUseWideViewPort(boolean use) {
		mUseWideViewPort = use;
	}

	public synchronized boolean getUseWideViewPort() {
		return mUseWideViewPort;
	}
}
