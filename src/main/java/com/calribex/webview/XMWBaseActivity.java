/*
 * Base activity holding helpers that subclasses share: four slide animations that block touches
 * while they run, a lazily created progress dialog, and tip dialogs. showMessage posts message 5
 * to mHandler, and the handler then builds the tip dialog on the thread that created the activity.
 * initAnimation must run before the animation fields are used, otherwise they stay null.
 */
package com.calribex.webview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.calribex.app.lib.R;
import com.calribex.view.XmwProgressDialog;
import com.calribex.view.XmwTipDialog;

public class XMWBaseActivity extends Activity {
	/**
	 * Shared by all four animations: it is false from any start and true again at the first end,
	 * so overlapping animations re-enable touches early.
	 */
	public boolean cantouch = true;
	public XmwProgressDialog progressDialog;
	public Animation leftin, leftout, rightin, rightout;
	public ProgressDialog m_Dialog;

	Animation.AnimationListener anlistener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation arg0) {
			cantouch = false;
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
		}

		@Override
		public void onAnimationEnd(Animation arg0) {
			cantouch = true;
		}
	};

	public void initAnimation() {
		leftin = AnimationUtils.loadAnimation(this,
				R.anim.appear_to_left);
		leftout = AnimationUtils.loadAnimation(this,
				R.anim.disappear_to_left);
		rightin = AnimationUtils.loadAnimation(this,
				R.anim.appear_to_right);
		rightout = AnimationUtils.loadAnimation(this,
				R.anim.disappear_to_right);

		leftin.setAnimationListener(anlistener);
		leftout.setAnimationListener(anlistener);
		rightin.setAnimationListener(anlistener);
		rightout.setAnimationListener(anlistener);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The dialog is created once and reused. Any exception from show is swallowed, so a failed
	 * show does not crash the caller.
	 */
	public void showProcess(String str) {
		if (progressDialog == null) {
			progressDialog = new XmwProgressDialog(this);
		}
		try {
			progressDialog.show();
		} catch (Exception e) {
		}

	}

	public void dismissProcess() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Bound to the looper of the thread constructing the activity. Code 5 shows a tip that does
	 * not close the screen.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 5:
				inittip((String) msg.obj, false);

				break;
			}
		};
	};

	/**
	 * Posting lets callers on any thread request a tip, because the dialog is built on the
	 * handler's thread.
	 */
	public void showMessage(String str) {
		Message msg = new Message();
		msg.what = 5;
		msg.obj = str;
		mHandler.sendMessage(msg);
	}

	private void inittip(String msg, final boolean isclosexmw) {
		final XmwTipDialog ad = new XmwTipDialog(this);
		System.out.println("webview tip:" + msg);
		// With a null message the dialog keeps its default text.
		if (msg != null && msg != "") {
			ad.setMessage(msg);
		}
		ad.setPositiveButton(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ad.dismiss();
				if (isclosexmw) {
					killMe();
				}
			}
		});

		// showMessage always passes false, so this close button and the killMe path are only used
		// when true is passed.
		if (isclosexmw) {
			ad.setcloseButton(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ad.dismiss();
					killMe();
				}
			});
		}
		ad.show();
	}

	/**
	 * Dismisses the progress dialog before finishing, so it does not outlive the activity.
	 */
	public void killMe() {
		dismissProcess();
		finish();
	}
}
