package com.calribex.control;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.calribex.app.lib.R;

/**
 * The SDK's logo splash: shows xmwlogo_view over the whole screen as soon as it is made and
 * closes it by itself after two seconds.
 */
public class LogoWindow {
	private static final long SHOW_MILLIS = 2000;
	private final Dialog dialog;
	/**
	 * A Handler made with no arguments binds to the calling thread's looper, so construct this on
	 * the main thread.
	 */
	private final Handler handler = new Handler();

	public LogoWindow(Context context) {
		dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.xmwlogo_view);
		// Back presses cannot close it; only the timed dismiss below does.
		dialog.setCancelable(false);
		Window window = dialog.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.show();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		}, SHOW_MILLIS);
	}
}
