/*
 * An ImageView whose height always equals its measured width. ImageView measures first, then the
 * height is replaced by that width, so a view 200 px wide is 200 px tall whatever height its
 * layout asks for.
 */
package com.calribex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that stays square: its height follows its measured width.
 */
public class RectangleView extends ImageView {

	public RectangleView(Context context) {
		super(context);
	}

	public RectangleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RectangleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		setMeasuredDimension(width, width);
	}
}
