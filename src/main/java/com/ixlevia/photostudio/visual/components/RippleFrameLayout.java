/*
 * A FrameLayout that draws through a RippleEffect built with the corner_radius attribute, and can
 * force a square size. Each draw runs the helper's clipCanvas, then the children, then the ripple,
 * so the ripple sits on top. All touch dispatch goes to the helper.
 */
package com.ixlevia.photostudio.visual.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.ixlevia.lib.R;

public class RippleFrameLayout extends FrameLayout {
    private RippleEffect rippleHelper;
    private boolean isSquare;

    public RippleFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public RippleFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RippleFrameLayout, defStyleAttr, 0);
        int cornerRadius = a.getDimensionPixelSize(R.styleable.RippleFrameLayout_corner_radius, 0);
        isSquare = a.getBoolean(R.styleable.RippleFrameLayout_is_square, false);
        a.recycle();
        rippleHelper = new RippleEffect(this, cornerRadius);
    }

    @Override
    protected void dispatchDraw(@NonNull Canvas canvas) {
        rippleHelper.clipCanvas(canvas);
        super.dispatchDraw(canvas);
        rippleHelper.drawRipple(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return rippleHelper.handleTouch(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With is_square, the width spec is passed for both dimensions, so an exact width of 120
        // px gives a 120 x 120 layout whatever height was requested.
        if (isSquare) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
