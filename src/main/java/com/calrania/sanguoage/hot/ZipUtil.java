/*
 * Unpacks a zip file into a folder on a worker thread while a spinner dialog is shown, then
 * reports true or false on the main looper. UnZip builds and shows the dialog on the calling
 * thread, so it must run on a thread that can create dialogs. HotUpdate calls it only from handler
 * callbacks on the main looper.
 */
package com.calrania.sanguoage.hot;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

public class ZipUtil {

	public ZipUtil(Activity act, String fromPath, String folderPath) {
		ctx = act;
		this.fromPath = fromPath;
		this.folderPath = folderPath;
	}

	private Activity ctx;
	private ProgressDialog pBar;
	private String fromPath;
	private String folderPath;
	private WKCallback call;
	private WeakRefHandler handler;

	public void UnZip(WKCallback call) {
		this.call = call;
		pBar = new ProgressDialog(ctx);
		pBar.setTitle("正在解压");
		pBar.setMessage("请稍候...");
		pBar.setCancelable(false);
		pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		UnZip2();
	}

	private void UnZip2() {
		handler = new WeakRefHandler(mCallback, ctx.getMainLooper());
		pBar.show();
		new Thread() {
			public void run() {
				try {
					HotUpdateUtil.upZipFile(fromPath, folderPath);
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	/**
	 * Code 0 means HotUpdateUtil.upZipFile returned normally and 1 means it threw; both dismiss
	 * the dialog before calling back.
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
			}
			return true;
		}
	};

}
