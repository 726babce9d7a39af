/*
 * Frame layout that is always measured as a square. A styleable flag decides whether the side
 * follows the height spec or the width spec.
 */
package com.ixlevia.valrivex.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ixlevia.valrivex.R;

public class SquaredFrameLayout extends FrameLayout {
	boolean squared;

	public SquaredFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SquaredFrameLayout, 0, 0);
			if (a == null) {
				return;
			}
			int lt = a.getInt(0, 1);
			// Bit 0x2 of the first attribute turns on height-based sizing: 2 or 3 sets it, and the
			// default of 1 leaves width-based sizing.
			squared = (lt & 0x2) == 0x2;
			a.recycle();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (squared) {
			// Passing the same spec for both dimensions makes the width equal the height.
			super.onMeasure(heightMeasureSpec, heightMeasureSpec);
		} else {
			super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		}
	}

	public SquaredFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readAttributes(context, attrs);
	}

}
