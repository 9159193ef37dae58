package com.calrania.sanguoage;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Full-screen activities ignore adjustResize (Android issue 5497): when the soft keyboard opens the content
 * keeps its height and the keyboard covers it. This shrinks the content view's first child to the visible
 * display frame while the keyboard is up, and gives it back its own height when the keyboard goes away.
 * Repeat calls for the same view are harmless: each view gets one listener.
 */
public class AndroidBug5497Workaround {

	/** Views that already have a listener; weak keys, so a finished activity's views are not held. */
	private static final Map<View, Boolean> assisted = new WeakHashMap<View, Boolean>();

	/**
	 * Adds one layout listener to the activity's content root; extra calls for the same root
	 * return early.
	 */
	public static void assistActivity(Activity activity) {
		// The first child of android.R.id.content is the activity's own root layout. That view is
		// resized, and it is the key in assisted.
		View child = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		synchronized (assisted) {
			if (assisted.containsKey(child)) {
				return;
			}
			assisted.put(child, Boolean.TRUE);
		}
		new AndroidBug5497Workaround(child);
	}

	private final View mChildOfContent;
	private final int originalHeight;
	private int usableHeightPrevious;

	private AndroidBug5497Workaround(View child) {
		mChildOfContent = child;
		// This is the layout-params height (often MATCH_PARENT), not a measured pixel height. It
		// is put back when the keyboard closes.
		originalHeight = child.getLayoutParams().height;
		mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				possiblyResizeChildOfContent();
			}
		});
	}

	private void possiblyResizeChildOfContent() {
		int usableHeightNow = computeUsableHeight();
		// requestLayout below starts another global layout pass; this check stops that pass from
		// resizing again.
		if (usableHeightNow == usableHeightPrevious) {
			return;
		}
		int fullHeight = mChildOfContent.getRootView().getHeight();
		// Before the first layout the heights can be 0. usableHeightPrevious stays unset, so the
		// next pass tries again.
		if (fullHeight <= 0 || usableHeightNow <= 0) {
			return;
		}
		ViewGroup.LayoutParams lp = mChildOfContent.getLayoutParams();
		int heightDifference = fullHeight - usableHeightNow;
		// Example: root 1920, visible 1100, difference 820 > 480, so the keyboard counts as open
		// and the height becomes 1100. Bars alone stay under a quarter.
		if (heightDifference > fullHeight / 4) {
			// keyboard probably just became visible
			lp.height = usableHeightNow;
		} else {
			// keyboard probably just became hidden
			lp.height = originalHeight;
		}
		mChildOfContent.requestLayout();
		usableHeightPrevious = usableHeightNow;
	}

	private int computeUsableHeight() {
		Rect r = new Rect();
		mChildOfContent.getWindowVisibleDisplayFrame(r);
		return r.bottom - r.top;
	}
}
