/*
 * Horizontal progress bar: a blue rectangle filled from the left edge across a share of the width
 * given as a percentage. setProgress sets the rectangle from the current size, and onDraw paints
 * it.
 */
package com.ixlevia.valrivex.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ixlevia.valrivex.R;

public class PackProgressView extends View {
    private Paint progressPaint;
    private Rect progressRect;

    public PackProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }
    private void setUp() {
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(getResources().getColor(R.color.blue));

        progressRect = new Rect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(progressRect, progressPaint);
    }

    public void setProgress(int progress) {
        // Before layout the size is unknown, so the call is dropped; the bar does not change until
        // setProgress is called again after layout.
        if (getHeight() == 0) {
            return;
        }
        // Multiplying before dividing keeps the integer result exact enough: progress 25 at width
        // 400 gives 100.
        int progressWidth = progress * getWidth() / 100;
        progressRect.set(0, 0, progressWidth, getHeight());
        // postInvalidate lets setProgress be called from a thread other than the UI thread.
        postInvalidate();
    }

    public PackProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp();
    }

}
