package com.calribex.inface;

/** Told whether the screen may take touches: false while an animation runs, true after. */
public interface AnimaCall {

	/**
	 * Callers should block input while canTouch is false.
	 */
	void onCall(boolean canTouch);
}
