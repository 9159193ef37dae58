package com.calribex.util;

import android.content.Context;

/** Screen measurements. */
public class DisplayUtil {

	/** The status bar height in pixels, from the system dimen status_bar_height; 0 if none. */
	public static int getStatusBarHeight(Context context) {
		int resourceId = context.getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		// getIdentifier returns 0 when the resource does not exist, which is why 0 is the
		// fallback.
		if (resourceId > 0) {
			return context.getResources().getDimensionPixelSize(resourceId);
		}
		return 0;
	}
}
