/*
 * A horizontal bar that fills from the start edge in proportion to a progress value from 0 to 100,
 * in the selection colour. setProgress sizes the rectangle and onDraw paints it. The right-to-left
 * direction is read once, at construction.
 */
package com.ixlevia.photostudio.visual.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.ixlevia.lib.R;
import com.ixlevia.photostudio.utils.SystemUtils;

public class PackProgressView extends View {
    private Rect progressRect;
    private Paint progressPaint;
    private boolean mirrored;

    public PackProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public PackProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(getResources().getColor(R.color.selection_color));
        progressRect = new Rect();
        mirrored = SystemUtils.isRtl();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        if (mirrored) {
            // A half turn about the centre makes the bar grow from the right edge.
            canvas.rotate(180, canvas.getWidth() >> 1, canvas.getHeight() >> 1);
        }
        canvas.drawRect(progressRect, progressPaint);
    }

    public void setProgress(int progress) {
        // Before layout the height is 0, so the call is dropped.
        if (getHeight() == 0) {
            return;
        }
        // Multiplying before dividing keeps integer precision: 25 percent of a 400 px view gives
        // 100 px.
        int widthProgress = (progress * getWidth()) / 100;
        progressRect.set(0, 0, widthProgress, getHeight());
        invalidate();
    }
}
