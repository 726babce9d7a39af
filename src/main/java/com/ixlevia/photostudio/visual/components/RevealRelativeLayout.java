/*
 * A RelativeLayout that lets a RippleEffect draw over its children once they have been drawn, and
 * sends all touch dispatch through that helper.
 */
package com.ixlevia.photostudio.visual.components;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class RevealRelativeLayout extends RelativeLayout {
    private RippleEffect rippleHelper;

    public RevealRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelper();
    }

    public RevealRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHelper();
    }

    private void initHelper() {
        rippleHelper = new RippleEffect(this);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        rippleHelper.drawRipple(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // handleTouch alone decides whether the children receive the event and what is returned.
        return rippleHelper.handleTouch(event);
    }
}
