/*
 * Adds a one-time readiness guard on top of XWalkActivity, so onXWalkReady2 runs only on the first
 * onXWalkReady call.
 */
package com.calrania.sanguoage;

import org.xwalk.core.XWalkActivity;

public abstract class MyXWalkActivity2 extends XWalkActivity {
	public boolean isReady = false;

	@Override
	public void onXWalkReady() {
		if (isReady == false) {
			isReady = true;
			onXWalkReady2();
		}
	}

	public abstract void onXWalkReady2();
}
