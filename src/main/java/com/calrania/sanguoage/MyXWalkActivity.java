/*
 * Base activity that creates a Crosswalk activity delegate in onCreate and forwards onResume to
 * it. The delegate runs one of two commands. cancelCommand finishes the activity. completeCommand
 * calls the subclass's onXWalkReady2, with isReady making sure it runs once.
 */
package com.calrania.sanguoage;

import android.app.Activity;
import android.os.Bundle;

import org.xwalk.core.XWalkActivityDelegate;

public abstract class MyXWalkActivity extends Activity {
	public XWalkActivityDelegate mActivityDelegate;
	public boolean isReady = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivityDelegate = new XWalkActivityDelegate(this, cancelCommand,
				completeCommand);
	}

	Runnable cancelCommand = new Runnable() {
		@Override
		public void run() {
			finish();
		}
	};

	Runnable completeCommand = new Runnable() {
		@Override
		public void run() {
			// The guard stops repeated completion callbacks from calling onXWalkReady2 again.
			if (isReady == false) {
				isReady = true;
				onXWalkReady2();
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		mActivityDelegate.onResume();
	}
	public abstract void onXWalkReady2();
}
