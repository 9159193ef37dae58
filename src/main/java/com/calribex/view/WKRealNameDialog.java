package com.calribex.view;

import android.app.Activity;

/**
 * The real-name prompt: the same two-button dialog as WKDialog, owned by the activity that asks.
 */
public class WKRealNameDialog extends WKDialog {

	public WKRealNameDialog(Activity activity, String title, String msg) {
		super(activity, title, msg);
		setOwnerActivity(activity);
	}
}
