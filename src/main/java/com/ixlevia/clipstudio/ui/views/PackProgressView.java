/*
 * Draws an accent-coloured bar from the left edge whose width is a percentage of the view width;
 * setProgress sizes the rectangle and onDraw fills it.
 */
package com.ixlevia.clipstudio.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ixlevia.lib.R;

/*
 * This class provides appearance and status of progress that corresponds to a pack.
 *
 */
public class PackProgressView extends View {

    private Paint paint;
    private Rect progressRect;

    public PackProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public PackProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.colorAccent));

        progressRect = new Rect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawRect(progressRect, paint);
    }

    /**
     * Ignored until the view has a height, so a value set before layout is dropped. The integer
     * math gives, for example, 135 px for 45% of a 300 px width; the percent is not clamped.
     */
    public void setProgress(int percent) {
        if (getHeight() == 0) return;

        int progressWidth = getWidth() * percent / 100;
        progressRect.set(0, 0, progressWidth, getHeight());

        invalidate();
    }
}
