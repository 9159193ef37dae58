package com.calrania.sanguoage;

import android.app.Activity;

import org.xwalk.core.XWalkUIClient;

/**
 * UI client of the game's web view.
 */
public class MyXWalkUIClient extends XWalkUIClient {

	/**
	 * Only the view reaches XWalkUIClient; behaviour is the base client's.
	 */
	public MyXWalkUIClient(MyXWalkView view, Activity act) {
		super(view);
	}
}
