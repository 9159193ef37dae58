/*
 * Passes both constructors straight to XWalkView and adds no behaviour of its own.
 */
package com.calrania.sanguoage;

import android.content.Context;
import android.util.AttributeSet;

import org.xwalk.core.XWalkView;

/**
 * The game's web view (act_main's wv).
 */
public class MyXWalkView extends XWalkView {

	public MyXWalkView(Context context) {
		super(context);
	}

	/**
	 * Used when the view is inflated from a layout.
	 */
	public MyXWalkView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
