/*
 * Full-screen progress dialog whose only content is an ImageView rotated endlessly while shown.
 * show() displays at once on the main thread, but from other threads it defers through
 * showDelayed, which posts showAndSpinIfActive after a delay. dismiss cancels the rotation and any
 * pending show task. Both show paths unwrap a ContextThemeWrapper to reach the Activity and skip
 * showing when it is finishing or destroyed.
 */
package com.ixlevia.valrivex.ui.components;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.ixlevia.photostudio.utils.AndroidVersionChecks;
import com.ixlevia.photostudio.visual.components.FullScreenProgressDialog;
import com.ixlevia.valrivex.R;

public class SpinnerDialog extends FullScreenProgressDialog {

    private ImageView spinnerView;
    private ValueAnimator rotationAnimator;

    public SpinnerDialog(Context context) {
        super(context);
        setupView(context);
    }

    /**
     * Deferred show body; any exception, such as the Activity cast failing, is swallowed so the
     * posted task cannot crash.
     */
    private void showAndSpinIfActive() {
            try {
                Context context = getContext();
                // Unwraps one level so the cast below reaches the host Activity.
                if (context instanceof ContextThemeWrapper) {
                    context = ((ContextThemeWrapper) context).getBaseContext();
                }
                if (!AndroidVersionChecks.isDestroyedAvailable() || !((Activity) context).isDestroyed()) {
                    if (!((Activity) context).isFinishing()) {
                        super.show();
                        startRotation();
                    }
                }
            } catch (Exception ignore) { }
    }

    private void startRotation() {
        // Cancels any earlier animator first, so repeated shows never stack animations.
        stopRotation();
        // One full 360° turn every 600 ms, repeated forever with linear timing for a constant
        // speed.
        rotationAnimator = ObjectAnimator.ofFloat(spinnerView, View.ROTATION, 0f, 360f)
                .setDuration(600);
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.start();
    }

    private void stopRotation() {
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
            rotationAnimator = null;
        }
    }

    @Override
    protected void setupView(Context context) {
        spinnerView = new ImageView(getContext());
        spinnerView.setImageResource(R.drawable.anim_editor_progress);

        setContentView(spinnerView);
        ButterKnife.bind(this);
    }

    @Override
    public void showDelayed(long delay) {
        // Dropping the pending task before replacing it keeps at most one deferred show queued; a
        // second call restarts the delay.
        handler.remove(showTask);
        showTask = this::showAndSpinIfActive;
        handler.postDelayed(showTask, delay);
    }

    @Override
    public void dismiss() {
        // Clearing the rotation and the queued show before dismissing keeps a pending task from
        // reopening the dialog afterwards.
        stopRotation();
        handler.remove(showTask);
        super.dismiss();
    }

    @Override
    public void show() {
        // Calls from other threads are not shown directly but routed through showDelayed with a
        // 500 ms delay.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            Context context = getContext();
            if (context instanceof ContextThemeWrapper) {
                context = ((ContextThemeWrapper) context).getBaseContext();
            }
            if (!AndroidVersionChecks.isDestroyedAvailable() || !((Activity) context).isDestroyed()) {
                if (!((Activity) context).isFinishing()) {
                    super.show();
                    startRotation();
                }
            }
        } else {
            showDelayed(500);
        }
    }
}
