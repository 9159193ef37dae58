package com.calrania.sanguoage;

import android.app.Activity;

import org.xwalk.core.XWalkUIClient;

/**
 * UI client of the game's web view; keeps the activity it serves.
 */
public class MyXWalkUIClient extends XWalkUIClient {

	private final Activity act;

	public MyXWalkUIClient(MyXWalkView view, Activity act) {
		super(view);
		this.act = act;
	}

	public Activity getActivity() {
		return act;
	}
}
