/*
 * Vertical slider view whose progress runs from 0 at the bottom to maxProgress at the top. Every
 * down, move and up touch turns the finger's Y into a clamped progress, tells the listener with
 * fromUser true, and redraws. setProgress does the same with fromUser false and skips unchanged
 * values. Drawing places a thin track in the horizontal centre, with the empty part above the
 * round thumb and the filled part below it. Progress and maximum are saved in a Bundle that wraps
 * the parent state.
 */
package com.ixlevia.valrivex.ui.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixlevia.valrivex.R;

public class VerticalSeekerBar extends View {
    /**
     * Kept within [0, maxProgress] by setProgressInternal.
     */
    private int progress = 50;
    private int maxProgress = 100;
    private int progressWidth;
    private int thumbColor;
    private int progressColor;
    private int secondaryColor;
    /**
     * Diameter of the round thumb. onDraw keeps half of it free at each end of the track.
     */
    private int thumbSize;
    private int thumbWidth;
    private Paint paint;
    private ProgressListener listener;

    public VerticalSeekerBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public VerticalSeekerBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        final Resources res = context.getResources();
        thumbSize = res.getDimensionPixelSize(R.dimen.vert_seekerbar_thumbsize);
        progressWidth = res.getDimensionPixelSize(R.dimen.vert_seekerbar_progress_width);
        thumbWidth = thumbSize;

        progressColor = thumbColor = secondaryColor = res.getColor(R.color.green_Light);

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    private void notifyListener(boolean userInitiated) {
        if (listener != null) {
            listener.onProgressChanged(this, progress, userInitiated);
        }
    }

    /**
     * Clamps the value, so -5 becomes 0 and 150 becomes 100 with the default maximum. The listener
     * is notified even when the value did not change.
     */
    private void setProgressInternal(int value, boolean userInitiated) {
        if (value < 0) {
            progress = 0;
        } else if (value > maxProgress) {
            progress = maxProgress;
        } else {
            progress = value;
        }
        notifyListener(userInitiated);
    }

    private float progressToPixels(float pixelsAvailable) {
        // The int is cast before dividing to avoid integer truncation. For example, 50/100 of 360
        // px gives 180.
        return (float) progress / maxProgress * pixelsAvailable;
    }

    /**
     * Y is taken from the view top, with padding removed only from the height. For example, a 400
     * px content height and y=100 give (400-100)/400*100=75. Touches above or below the range
     * clamp to the maximum or 0.
     */
    private void setProgressFromY(float y) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float pixelsAvailable = height;
        float pixels = pixelsAvailable - y;
        int progress = (int) (pixels / pixelsAvailable * maxProgress);
        setProgressInternal(progress, true);
    }

    public interface ProgressListener {
        void onProgressChanged(VerticalSeekerBar seekBar, int progress, boolean fromUser);
        void onStartTracking(VerticalSeekerBar seekBar);
        void onStopTracking(VerticalSeekerBar seekBar);
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        final int width = r - l;
        int offset = width-thumbWidth;
        if (offset < 0) {
            offset = -offset / 2;
        } else {
            offset = 0;
        }
        super.layout(l - offset, t, r + offset, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        int availableHeight = height - paddingTop - paddingBottom;

        int widthOfThumb = thumbSize;

        int heightOfThumb = widthOfThumb / 2;
        float middleOfTrackWidth = (width - (float) widthOfThumb) * 0.5f;

        // The thumb centre travels over the height minus one thumb diameter. For example, height
        // 400, thumb 40 and progress 50 give heightAfter 180+20=200, so the empty track runs from
        // 20 to 200, the filled track from 200 to 380, and the thumb centre sits at y=200.
        float progressHeight = (availableHeight - widthOfThumb);

        float heightAfter = progressToPixels(progressHeight) + heightOfThumb;

        canvas.save();
        // Shifts the thumb-wide column by half the difference between thumb and track widths,
        // which centres the track under the thumb.
        canvas.translate(middleOfTrackWidth + (thumbSize-progressWidth)/2, paddingTop); // draw from top padding

        // A secondary colour of 0 (transparent) skips the empty-track rectangle.
        if (secondaryColor != 0) {
            paint.setColor(secondaryColor);
            canvas.drawRect(0, heightOfThumb, progressWidth, availableHeight - heightAfter, paint);
        }
        paint.setColor(progressColor);
        canvas.drawRect(0, availableHeight - heightAfter, progressWidth, availableHeight - heightOfThumb, paint);
        canvas.restore();

        canvas.save();
        final Paint circlePaint = paint;
        circlePaint.setColor(thumbColor);
        canvas.translate(middleOfTrackWidth, paddingTop); // draw from top padding
        canvas.drawCircle(heightOfThumb, availableHeight - heightAfter, (float) heightOfThumb, circlePaint);
        canvas.restore();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state != null && state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // The maximum is restored before the progress so that the clamp uses the saved limit.
            // The listener hears the restored value with fromUser false. The wrapped parent state
            // is then handed to super.
            maxProgress = bundle.getInt("maxProgress", 100);
            setProgressInternal(bundle.getInt("progress", 0), false);
            state = bundle.getParcelable("parent");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putInt("progress", progress);
        bundle.putInt("maxProgress", maxProgress);
        bundle.putParcelable("parent", parcelable);
        return bundle;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean setProgress = false;
        // Returning true for every action keeps the whole gesture coming to this view. Actions
        // other than down, move and up, such as cancel, change nothing.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setProgress = true;
                if (listener != null) {
                    listener.onStartTracking(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                setProgress = true;
                break;
            case MotionEvent.ACTION_UP:
                setProgress = true;
                if (listener != null) {
                    listener.onStopTracking(this);
                }
                break;
        }

        if (setProgress) {
            setProgressFromY(event.getY());
            invalidate();
        }
        return true;
    }

    public void setOnSeekBarChangeListener(ProgressListener listener) {
        this.listener = listener;
    }

    public void setProgress(int progress) {
        // Skipping unchanged values avoids notifying the listener and redrawing for nothing.
        if (progress == this.progress) {
            return;
        }
        setProgressInternal(progress, false);
        invalidate();
    }
}
