package com.calribex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * An input box with a clear mark at its right end. The mark shows while the box has focus and
 * holds text; tapping it empties the box and tells the OndelTouched listener. setnextedit names
 * the box that the keyboard's "next" action moves to.
 */
public class XmwEditText extends EditText {

	/** Told when the clear mark has been tapped. */
	public interface OndelTouched {
		void onItemOntouch();
	}

	private Drawable clearDrawable;
	private boolean clearVisible;
	private OndelTouched ondelTouched;
	private XmwEditText nextEdit;

	public XmwEditText(Context context) {
		super(context);
		init();
	}

	public XmwEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public XmwEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		int size = (int) (20 * getResources().getDisplayMetrics().density + 0.5f);
		clearDrawable = new ClearMark();
		clearDrawable.setBounds(0, 0, size, size);
		setClearDrawableVisible(false);
	}

	public void setClearDrawableVisible(boolean visible) {
		clearVisible = visible;
		Drawable[] d = getCompoundDrawables();
		setCompoundDrawables(d[0], d[1], visible ? clearDrawable : null, d[3]);
	}

	public void setOndelTouched(OndelTouched listener) {
		ondelTouched = listener;
	}

	/** The keyboard's "next" action on this box moves the focus to next. */
	public void setnextedit(XmwEditText next) {
		nextEdit = next;
		setImeOptions(EditorInfo.IME_ACTION_NEXT);
		setNextFocusDownId(next.getId());
		setNextFocusForwardId(next.getId());
	}

	@Override
	public void onEditorAction(int actionCode) {
		if (actionCode == EditorInfo.IME_ACTION_NEXT && nextEdit != null) {
			nextEdit.requestFocus();
			return;
		}
		super.onEditorAction(actionCode);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		setClearDrawableVisible(focused && getText().length() > 0);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// Also called from EditText's constructor, before init has run.
		if (clearDrawable != null && hasFocus()) {
			setClearDrawableVisible(text.length() > 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (clearVisible && event.getAction() == MotionEvent.ACTION_UP) {
			int right = getWidth() - getPaddingRight();
			int left = right - clearDrawable.getBounds().width();
			if (event.getX() >= left && event.getX() <= right) {
				setText("");
				if (ondelTouched != null) {
					ondelTouched.onItemOntouch();
				}
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	/** The clear mark: a grey disc with a white cross. */
	private static class ClearMark extends Drawable {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		@Override
		public void draw(Canvas canvas) {
			Rect b = getBounds();
			float cx = b.exactCenterX();
			float cy = b.exactCenterY();
			float r = Math.min(b.width(), b.height()) / 2f;
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xffb0b0b0);
			canvas.drawCircle(cx, cy, r, paint);
			paint.setColor(0xffffffff);
			paint.setStrokeWidth(Math.max(2f, r / 4f));
			float a = r * 0.45f;
			canvas.drawLine(cx - a, cy - a, cx + a, cy + a, paint);
			canvas.drawLine(cx - a, cy + a, cx + a, cy - a, paint);
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			paint.setColorFilter(cf);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}
