/*
 * A ScrollView whose scrolling can be switched off at run time: while disabled it neither
 * intercepts nor handles touch events, so touches go to its children and the view itself does not
 * scroll.
 */
package com.ixlevia.photostudio.visual.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ChooseColorLayoutScrollView extends ScrollView {

    /**
     * Defaults to true, so the view scrolls like a plain ScrollView until
     * setEnableScrolling(false) is called.
     */
    private boolean scrollingEnabled = true;

    public ChooseColorLayoutScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChooseColorLayoutScrollView(Context context) {
        super(context);
    }

    public ChooseColorLayoutScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isScrollingEnabled() {
        return scrollingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (isScrollingEnabled()) {
            return super.onInterceptTouchEvent(event);
        }

        // Returning false leaves the gesture with the child the touch started on.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isScrollingEnabled()) {
            return super.onTouchEvent(event);
        }

        // Returning false reports the event as unhandled, so it passes back up to the parent.
        return false;
    }

    public void setEnableScrolling(boolean value) {
        scrollingEnabled = value;
    }
}
