/*
 * Stand-in for Crosswalk's org.xwalk.core.XWalkActivity (the Crosswalk runtime is not served by any
 * registry). Like the real class it drives an XWalkActivityDelegate: once the activity is up (after its
 * first onResume) onXWalkReady() is called, once per activity instance; the cancel path finishes the activity.
 */
package org.xwalk.core;

import android.app.Activity;
import android.os.Bundle;

public abstract class XWalkActivity extends Activity {

	private XWalkActivityDelegate mActivityDelegate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivityDelegate = new XWalkActivityDelegate(this, new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, new Runnable() {
			@Override
			public void run() {
				onXWalkReady();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		mActivityDelegate.onResume();
	}

	/**
	 * Called on the main thread once the runtime is ready; web views may be used from then on.
	 */
	protected abstract void onXWalkReady();
}
