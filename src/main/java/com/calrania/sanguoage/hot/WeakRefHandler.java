package com.calrania.sanguoage.hot;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler that passes each message to a callback it holds only weakly, so a handler left in a queue does not
 * keep the callback's owner (and its activity) alive. While messages it sent are still queued it also holds the
 * callback strongly, so a result sent by a finished worker thread is not lost to garbage collection.
 */
public class WeakRefHandler extends Handler {

	private final WeakReference<Handler.Callback> mCallback;
	private Handler.Callback mPinned;
	private int mPending = 0;

	public WeakRefHandler(Handler.Callback cb, Looper looper) {
		super(looper);
		mCallback = new WeakReference<Handler.Callback>(cb);
	}

	@Override
	public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
		// Pin before queueing: once queued, the looper thread may dispatch and unpin before super
		// returns.
		pin();
		boolean queued = super.sendMessageAtTime(msg, uptimeMillis);
		if (!queued) {
			unpin();
		}
		return queued;
	}

	@Override
	public void dispatchMessage(Message msg) {
		try {
			super.dispatchMessage(msg);
		} finally {
			// In finally, so an exception from the callback still releases its pin.
			unpin();
		}
	}

	@Override
	public void handleMessage(Message msg) {
		Handler.Callback cb = mCallback.get();
		if (cb != null) {
			cb.handleMessage(msg);
		}
	}

	private synchronized void pin() {
		mPending++;
		// If the callback is already collected this pins null, and handleMessage drops the
		// message.
		mPinned = mCallback.get();
	}

	private synchronized void unpin() {
		// Keeps the count at zero for messages that did not pass through sendMessageAtTime, such
		// as a direct dispatchMessage.
		if (mPending > 0) {
			mPending--;
		}
		if (mPending == 0) {
			mPinned = null;
		}
	}
}
