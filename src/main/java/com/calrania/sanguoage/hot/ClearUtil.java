/*
 * Deletes a directory on a background thread while a non-cancellable spinner dialog is shown, then
 * reports the outcome through a WKCallback on the main thread. The worker posts code 4 to show the
 * dialog, then 0 on success or 1 on any exception. All three go to the main looper in that order,
 * so the dialog exists before it is dismissed.
 */
package com.calrania.sanguoage.hot;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import java.io.File;

public class ClearUtil {

	private Activity ctx;
	private WeakRefHandler handler;
	private ProgressDialog pBar;
	private File oldAssets;
	private WKCallback call;

	public ClearUtil(Activity act, File oldAssets) {
		ctx = act;
		this.oldAssets = oldAssets;
	}

	public void ClearOldDir(WKCallback call) {
		this.call = call;
		startClearThread();
	}

	private void startClearThread() {
		handler = new WeakRefHandler(mCallback, ctx.getMainLooper());
		new Thread() {
			public void run() {
				clearDirectory();
			}
		}.start();
	}

	private void clearDirectory() {
		handler = new WeakRefHandler(mCallback, ctx.getMainLooper());
		handler.sendEmptyMessage(4);
		try {
			HotUpdateUtil.clearDir(oldAssets);
			handler.sendEmptyMessage(0);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Runs on the main looper. Codes 0 and 1 dismiss the dialog if present, then pass true or
	 * false to the caller's callback.
	 */
	private Handler.Callback mCallback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (pBar != null) {
					pBar.dismiss();
				}
				call.onCall(true);
				break;
			case 1:
				if (pBar != null) {
					pBar.dismiss();
				}
				call.onCall(false);
				break;
			case 4:
				pBar = new ProgressDialog(ctx);
				pBar.setTitle("正在清除旧资源");
				pBar.setMessage("请稍候...");
				pBar.setCancelable(false);
				pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pBar.show();
				break;
			}
			return true;
		}
	};

}
