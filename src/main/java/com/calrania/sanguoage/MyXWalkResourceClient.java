package com.calrania.sanguoage;

import org.xwalk.core.XWalkResourceClient;

/**
 * Resource client of the game's web view.
 */
public class MyXWalkResourceClient extends XWalkResourceClient {

	/**
	 * Adds nothing yet; the place for MyXWalkView resource callbacks.
	 */
	public MyXWalkResourceClient(MyXWalkView view) {
		super(view);
	}
}
