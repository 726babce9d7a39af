/*
 * Frame layout that holds one centred ImageView, built in code, as the button's icon. The icon's
 * image comes from the first attribute of the MainScreenButton styleable and can be replaced later
 * through setImageResource.
 */
package com.ixlevia.valrivex.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixlevia.valrivex.R;

/**
 * Main screen buttons class.
 */
public class MainScreenButton extends FrameLayout {
	private ImageView icon;
	
	public MainScreenButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs, 0);
	}

	private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
		// Stays 0 when there are no attributes or the attribute is unset.
		int srcId = 0;
		if (attrs != null) {
			TypedArray a = null;
			try {
				a = context.obtainStyledAttributes(attrs, R.styleable.MainScreenButton, defStyle, 0);
				srcId = a.getResourceId(0, 0);
			} finally {
				if (a != null) {
					a.recycle();
				}
			}
		}

		icon = new ImageView(context);
		// WRAP_CONTENT with centre gravity keeps the icon at its own size in the middle of the
		// button.
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		addView(icon, params);
		icon.setImageResource(srcId);
	}
	
	public void setImageResource(int id) {
		icon.setImageResource(id);
	}

	public MainScreenButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs, defStyle);
	}
}
