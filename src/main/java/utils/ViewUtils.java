package utils;

import android.view.View;

/**
 * Small helpers for groups of views.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    /** Sets the same click listener on every view given. */
    public static void setClickListeners(View.OnClickListener listener, View... views) {
        for (View view : views) {
            view.setOnClickListener(listener);
        }
    }
}
