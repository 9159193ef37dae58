package com.calribex.inface;

/** Result of an SDK job (init, login, pay, exit, logout, account switch): a code and its data. */
public interface XmwIDispatcherCallback {

	/**
	 * data is the payload for error_code; its format depends on the job.
	 */
	void onFinished(int error_code, String data);
}
