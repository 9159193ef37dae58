package com.calribex.inface;

/** A general callback carrying one value (for example a boxed Integer state). */
public interface ZwkCallback {

	/**
	 * obj may be of any type; cast it to whatever the caller sends.
	 */
	void onCall(Object obj);
}
