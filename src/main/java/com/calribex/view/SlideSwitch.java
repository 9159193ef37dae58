/*
 * Paints its own two-state switch and turns each finished tap into a state flip. onMeasure picks a
 * default size, onDraw paints the track and knob from isOpen, and onTouchEvent sends ACTION_UP to
 * performClick, which flips the state, redraws and notifies.
 */
package com.calribex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An on/off switch drawn with Paint: a rounded track, green when on and grey when off, with a
 * white knob at the right (on) or left (off) end. A tap flips it and calls the listener's open()
 * or close(); setState only changes what is shown.
 */
public class SlideSwitch extends View {

	public interface SlideListener {
		void open();

		void close();
	}

	private static final int COLOR_ON = 0xff4cb050;
	private static final int COLOR_OFF = 0xffc8c8c8;
	private static final int COLOR_KNOB = 0xffffffff;
	private static final int COLOR_KNOB_EDGE = 0xff9e9e9e;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();
	private boolean isOpen;
	private SlideListener listener;

	public SlideSwitch(Context context) {
		this(context, null);
	}

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setState(boolean open) {
		isOpen = open;
		invalidate();
	}

	public boolean getState() {
		return isOpen;
	}

	public void setSlideListener(SlideListener l) {
		listener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// resolveSize keeps the default unless the parent imposes an exact size or a smaller
		// limit; at density 3.0 the default is 150 by 84 pixels.
		int w = resolveSize((int) (50 * density + 0.5f), widthMeasureSpec);
		int h = resolveSize((int) (28 * density + 0.5f), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Padding is excluded so the track sits inside it; the radius is half the inner height,
		// which gives fully round ends.
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float radius = h / 2f;
		track.set(left, top, left + w, top + h);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(isOpen ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(track, radius, radius, paint);

		float knobRadius = radius * 0.85f;
		// The knob centre sits one radius in from the chosen end so it fits the rounded cap: for
		// an inner 150 by 84 it lands at x 42 or 108 from the left padding.
		float cx = isOpen ? left + w - radius : left + radius;
		float cy = top + radius;
		paint.setColor(COLOR_KNOB_EDGE);
		// Drawing a circle one pixel larger first leaves a one-pixel grey rim around the white
		// knob.
		canvas.drawCircle(cx, cy, knobRadius + 1, paint);
		paint.setColor(COLOR_KNOB);
		canvas.drawCircle(cx, cy, knobRadius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		// Once enabled, every action is consumed so the view keeps receiving the gesture; only
		// ACTION_UP leads to a flip.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_UP:
			performClick();
			return true;
		default:
			return true;
		}
	}

	@Override
	public boolean performClick() {
		// The flip happens before the listener runs, so getState inside open() or close() already
		// reports the new state.
		isOpen = !isOpen;
		invalidate();
		if (listener != null) {
			if (isOpen) {
				listener.open();
			} else {
				listener.close();
			}
		}
		// The base call still runs any OnClickListener set on the view, after the slide listener.
		return super.performClick();
	}
}
