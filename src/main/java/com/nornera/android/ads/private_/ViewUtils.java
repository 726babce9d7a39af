package com.nornera.android.ads.private_;

import android.graphics.Rect;
import android.view.View;

/**
 * Measures how much of a view is on screen.
 */
final class ViewUtils {

    /** The view is hidden or not on screen. */
    static final int HIDDEN = 1;
    /** Part of the view is on screen, less than the required area. */
    static final int PARTLY_VISIBLE = 2;
    /** At least the required area of the view is on screen. */
    static final int VISIBLE = 3;

    private ViewUtils() {
    }

    static boolean isAttachedToWindow(View view) {
        return view.isAttachedToWindow();
    }

    /**
     * 3 when at least areaPercentage percent of the view is on screen, 2 when a smaller part is,
     * 1 when none is (or the view is detached, not shown, or has no size).
     */
    static int getVisibilityState(View view, int areaPercentage) {
        if (!view.isAttachedToWindow() || !view.isShown()) {
            return HIDDEN;
        }
        long totalArea = (long) view.getWidth() * view.getHeight();
        Rect visibleRect = new Rect();
        if (totalArea <= 0 || !view.getGlobalVisibleRect(visibleRect)) {
            return HIDDEN;
        }
        long visibleArea = (long) visibleRect.width() * visibleRect.height();
        if (visibleArea <= 0) {
            return HIDDEN;
        }
        return visibleArea * 100 >= totalArea * areaPercentage ? VISIBLE : PARTLY_VISIBLE;
    }
}
