/*
 * Touch listener that shrinks a view while pressed and restores it on release or cancel,
 * performing a click only when the finger lifts inside the view.
 */
package com.ixlevia.photostudio.utils;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public class ScaleTouchListener implements View.OnTouchListener {
    private float pressedScaleX = 0.85f;
    private float pressedScaleY = 0.85f;
    private float releasedScaleX = 1.0f;
    private float releasedScaleY = 1.0f;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // Codes 0, 1 and 3 are MotionEvent ACTION_DOWN, ACTION_UP and ACTION_CANCEL; others, such
        // as moves, return false without animating.
        if (action != 0) {
            if (action != 1) {
                if (action != 3) {
                    return false;
                }
            } else if (new RectF(0.0f, 0.0f, v.getWidth(), v.getHeight()).contains(event.getX(), event.getY())) {
                v.performClick();
            }
            v.animate().scaleX(this.releasedScaleX).scaleY(this.releasedScaleY).setDuration(10L);
            return true;
        }
        v.animate().scaleX(this.pressedScaleX).scaleY(this.pressedScaleY).setDuration(15L);
        return true;
    }
}
