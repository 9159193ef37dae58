/*
 * Stand-in for Crosswalk's org.xwalk.core.XWalkActivityDelegate (the Crosswalk runtime is not served by any
 * registry). There is no runtime library to load here, so the runtime counts as ready as soon as the
 * activity has resumed: the first onResume() posts completeCommand to the main looper, once per delegate.
 * cancelCommand (the real runtime's "user refused to get Crosswalk" path) cannot happen here.
 */
package org.xwalk.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class XWalkActivityDelegate {

	private final Activity mActivity;
	private final Runnable mCompleteCommand;
	private boolean mReadyPosted = false;

	public XWalkActivityDelegate(Activity activity, Runnable cancelCommand, Runnable completeCommand) {
		mActivity = activity;
		mCompleteCommand = completeCommand;
	}

	/**
	 * Call from the activity's onResume. The first call posts completeCommand, so it runs after the
	 * activity is up; later calls do nothing.
	 */
	public void onResume() {
		if (mReadyPosted) {
			return;
		}
		mReadyPosted = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!mActivity.isFinishing()) {
					mCompleteCommand.run();
				}
			}
		});
	}
}
