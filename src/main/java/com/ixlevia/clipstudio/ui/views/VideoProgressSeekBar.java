/*
 * A seek bar that draws two translucent white labels on its track: the position at the left and
 * the total duration at the right, both formatted with DebugFlags.TIME_FORMAT. The position is the
 * duration scaled by progress over max, and setDuration supplies the total without triggering a
 * redraw.
 */
package com.ixlevia.clipstudio.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.ixlevia.photostudio.utils.DebugFlags;

public class VideoProgressSeekBar extends AppCompatSeekBar {
    private Paint textPaint;
    private long duration;

    public VideoProgressSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setAlpha(140);
    }

    public VideoProgressSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Text is a third of the bar height, with its baseline at a quarter of the height and an
        // inset of 8% of the height from each side.
        textPaint.setTextSize(getHeight() / 3);
        // The multiplication is done in long before dividing, so 60000 at progress 25 of max 100
        // formats 15000.
        String scurrent = DebugFlags.TIME_FORMAT.format(duration * getProgress() / getMax());
        canvas.drawText(scurrent, (int) (0.08 * getHeight()), getHeight() / 4, textPaint);
        String sduration = DebugFlags.TIME_FORMAT.format(duration);
        float width = getWidth() - textPaint.measureText(DebugFlags.TIME_FORMAT.format(duration));
        canvas.drawText(sduration, width - (int) (0.08 * getHeight()), getHeight() / 4, textPaint);

    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

}
