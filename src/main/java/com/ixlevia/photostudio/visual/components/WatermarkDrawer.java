/*
 * Draws a logo bitmap with the "Photo Studio" label onto a canvas, sized from a target height.
 * prepare decides whether the drawer is enabled and, if so, rebuilds the text paint and logo
 * bitmap when the text size changes. draw paints them under the offset and scale set by the
 * setters whenever a live bitmap exists. release turns the drawer off and frees the bitmap.
 */
package com.ixlevia.photostudio.visual.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import com.ixlevia.lib.R;
import com.ixlevia.photostudio.utils.BitmapUtils;

import app.core.Lib;

public class WatermarkDrawer {
    private Bitmap bitmap;

    private float scale = 1f;
    private int anchorX;
    private int anchorY;
    private float offsetX;
    private float offsetY;
    private TextPaint paint;
    private Rect bounds;
    private boolean enabled;

    public WatermarkDrawer() {
    }

    public void release() {
        enabled = false;
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public void draw(Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.save();
            canvas.translate(offsetX, offsetY);
            canvas.scale(scale, scale);
            BitmapUtils.drawLogoWithText(canvas, bitmap, "Photo Studio", paint, bounds, 0, 0, anchorX, anchorY);
            canvas.restore();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void prepare(int height) {
        // For themes 1 and 2, enabled is left unchanged, so it keeps whatever value it had before.
        final int theme = Lib.getDefaultTheme();
        if (theme != 1 && theme != 2) {
            enabled = Lib.shouldDrawWatermark();
        }
        if (enabled) {
            // Integer divisions: a height of 1400 gives 50 px text, 2 px padding and a logo fitted
            // to the text height plus 8 px.
            final int textSize = height / 28;
            final int iconPadding = textSize / 20;
            if (bounds == null) {
                bounds = new Rect();
            }
            if (paint == null) {
                paint = new TextPaint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
            }
            // Reloads only on first use or when the text size changes, and recycles the old bitmap
            // before loading the new one; 12 is the label's length.
            if (bitmap == null || Float.compare(paint.getTextSize(), textSize) != 0) {
                paint.setTextSize(textSize);
                paint.getTextBounds("Photo Studio", 0, 12, bounds);

                if (bitmap != null) {
                    bitmap.recycle();
                }
                bitmap = BitmapUtils.loadFittedBitmap(null, R.drawable.watermark_icon, bounds.height() + iconPadding*4, null);
            }
        }
    }

    public void setAnchor(int x, int y) {
        anchorX = x;
        anchorY = y;
    }

    public void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
}
