/*
 * A full-screen, undimmed progress dialog that only shows while its Activity is alive. show() goes
 * through showDelayed, which shows at once on the main thread. Off the main thread it posts a
 * delayed show through a MainThreadExecutor and keeps only the latest pending task. dismiss
 * cancels that task before closing.
 */
package com.ixlevia.photostudio.visual.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.Window;
import android.view.WindowManager;

import com.ixlevia.lib.R;
import com.ixlevia.photostudio.utils.AndroidVersionChecks;

import concurrency.MainThreadExecutor;

public class FullScreenProgressDialog extends Dialog {
    protected MainThreadExecutor handler;
    /**
     * Latest pending delayed show; replaced on each off-main-thread call and removed on dismiss.
     */
    protected Runnable showTask;

    public FullScreenProgressDialog(Context context) {
        super(context, R.style.fullScreenDialog);
        // Must come before setupView sets the content, since window features cannot be requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        handler = new MainThreadExecutor();
        setupView(context);
    }

    private void setLoadingBackground(int backgroundColor){
        if (findViewById(R.id.loading_root_layout) == null){
            return;
        }
        
        findViewById(R.id.loading_root_layout).setBackgroundColor(backgroundColor);
    }

    /**
     * Unwraps a ContextThemeWrapper to reach the Activity and does not show if it is destroyed or
     * finishing. Any exception is swallowed, including a ClassCastException when the base context
     * is not an Activity, so the dialog simply stays hidden.
     */
    public void showIfActive() {
        try {
            Context context = getContext();

            if (context instanceof ContextThemeWrapper) {
                context = ((ContextThemeWrapper) context).getBaseContext();
            }

            if (AndroidVersionChecks.isDestroyedAvailable()) {
                if (((Activity) context).isDestroyed()) return;
            }
            if (((Activity) context).isFinishing()) return;

            super.show();
        } catch (Exception e) {
            // do nothing
        }
    }

    protected void setupView(Context context) {
    	setContentView(R.layout.dialog_progress);
        setLoadingBackground(context.getResources().getColor(R.color.progress_background_color));
        
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Zero dim leaves the content behind undarkened; both dimensions fill the screen.
        params.dimAmount = 0;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        
        getWindow().setAttributes(params);
    }
    
    /**
     * Shows the dialog at once when called on the main thread, otherwise schedules showing it.
     *
     * @param time delay before showing the dialog, in milliseconds
     */
    public void showDelayed(long time) {
        // On the main thread the delay is ignored.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            showIfActive();
        } else {
            handler.remove(showTask);
            showTask = new Runnable() {
                @Override
                public void run() {
                    showIfActive();
                }
            };
            handler.postDelayed(showTask, time);
        }
    }

    /**
     * Cancels a pending delayed show so it cannot appear after dismissal; an
     * IllegalArgumentException from closing is ignored.
     */
    public void dismiss() {
        handler.remove(showTask);
        try {
            super.dismiss();
        } catch (IllegalArgumentException e) {
            // do nothing
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        dismiss();
    }

    @Override
    public void show() {
        // Half a second, but the delay applies only off the main thread.
        showDelayed(500);
    }
}
