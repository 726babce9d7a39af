/*
 * Infers whether the soft keyboard is showing by watching the global layout passes of the
 * activity's content view and comparing the root view height with the visible display frame. The
 * constructor registers the detector on the view tree; release must be called to unregister it and
 * drop its listeners. Each change of state is forwarded to the registered
 * KeyboardVisibilityListener callbacks.
 */
package com.ixlevia.photostudio.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class KeyboardVisibilityDetector implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View contentView;
    private final int keyboardThreshold;
    /**
     * Copy-on-write lists iterate over a snapshot, so a listener added during a notification does
     * not disturb the loop in progress.
     */
    private final List<KeyboardVisibilityListener> listeners = new CopyOnWriteArrayList<>();
    private boolean keyboardShown;
    private int lastKeyboardHeight;

    private boolean enabled = true;

    public KeyboardVisibilityDetector(Activity activity) {
        this(activity, false);
    }

    public KeyboardVisibilityDetector(Activity activity, boolean keyboardShown) {
        contentView = activity.findViewById(android.R.id.content);
        this.keyboardShown = keyboardShown;
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // A threshold of 128 dp in pixels, e.g. 256 px at density 2.0; a height gap larger than
        // this counts as a keyboard.
        keyboardThreshold = Math.round(128 * displayMetrics.density);
    }

    private void notifyKeyboardHidden() {
        if (!enabled) {
            return;
        }

        for (KeyboardVisibilityListener listener : listeners) {
            if (listener != null) {
                listener.onKeyboardHidden();
            }
        }
    }

    private void notifyKeyboardShown(int keyboardHeight) {
        // Recorded even while notifications are disabled, so the resize check in onGlobalLayout
        // keeps working.
        lastKeyboardHeight = keyboardHeight;
        if (!enabled) {
            return;
        }

        for (KeyboardVisibilityListener listener : listeners) {
            if (listener != null) {
                listener.onKeyboardShown(keyboardHeight);
            }
        }
    }

    public void addListener(KeyboardVisibilityListener listener) {
        // Null and duplicate listeners are ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void release() {
        listeners.clear();
        // removeGlobalOnLayoutListener is deprecated since API 16
        if (Build.VERSION.SDK_INT >= 16) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }

    @Override
    public void onGlobalLayout() {
        final Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        // The part of the root view hidden from the visible frame: a root of 2000 px with a
        // visible frame of 1200 px gives 800.
        final int heightDiff = contentView.getRootView().getHeight() - rect.height();
        // Reports "shown" on the first gap above the threshold, and again while it stays open if
        // the visible frame height changes from the last reported value; the reported value is the
        // visible frame height, not the gap.
        if ((!keyboardShown && heightDiff > keyboardThreshold) ||
                (lastKeyboardHeight != 0 && heightDiff > keyboardThreshold && rect.height() != lastKeyboardHeight)) {
            keyboardShown = true;
            notifyKeyboardShown(rect.height());


        } else if (keyboardShown && heightDiff < keyboardThreshold) {
            keyboardShown = false;
            notifyKeyboardHidden();
        }
    }

    public interface KeyboardVisibilityListener {
        void onKeyboardShown(int keyboardHeight);
        void onKeyboardHidden();
    }
}
