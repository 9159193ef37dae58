/*
 * Passes touchability to the AnimaCall around an animation: the flag turns false at start and true
 * at end, each time sent to onCall; repeats do nothing, and aCall must be set beforehand.
 */
package com.calribex.util;

import android.view.animation.Animation;

import com.calribex.inface.AnimaCall;

public class XmwAnimationListener implements Animation.AnimationListener {
	public boolean cantouch;
	public AnimaCall aCall;

	public XmwAnimationListener() {
	}

	public XmwAnimationListener(boolean cantouch, AnimaCall animaCall) {
		this.cantouch = cantouch;
		this.aCall = animaCall;
	}

	@Override
	public void onAnimationStart(Animation arg0) {
		cantouch = false;
		aCall.onCall(cantouch);

	}

	@Override
	public void onAnimationRepeat(Animation arg0) {

	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		cantouch = true;
		aCall.onCall(cantouch);
	}

}
