package app.editor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import com.ixlevia.valrivex.R;

import app.core.Lib;

/**
 * Draws the "PIP Camera" watermark: the watermark icon followed by the text, with a shadow, in the
 * bottom right corner.
 */
public final class WatermarkUtils {
    private static final String TEXT = "PIP Camera";

    private WatermarkUtils() {
    }

    /**
     * Draws icon and text in the bottom right corner of the area left, top, width x height.
     * textBounds holds the measured bounds of text for paint's size.
     */
    public static void drawTextWithShadow(Canvas canvas, Bitmap icon, String text, TextPaint paint, Rect textBounds,
                                          int left, int top, int width, int height) {
        int margin = Math.max(1, textBounds.height() / 2);
        float textWidth = paint.measureText(text);
        float baseline = top + height - margin - textBounds.bottom;
        float textX = left + width - margin - textWidth;

        paint.setColor(Color.WHITE);
        paint.setShadowLayer(Math.max(1f, paint.getTextSize() / 10f), 1f, 1f, 0x99000000);
        canvas.drawText(text, textX, baseline, paint);

        if (icon != null && !icon.isRecycled()) {
            float iconTop = baseline + textBounds.top + (textBounds.height() - icon.getHeight()) / 2f;
            float iconLeft = textX - margin / 2f - icon.getWidth();
            canvas.drawBitmap(icon, iconLeft, iconTop, paint);
        }
        paint.clearShadowLayer();
    }

    /**
     * Returns bitmap with the watermark drawn bottomOffset pixels above its bottom edge. An
     * immutable bitmap is copied first and then recycled.
     */
    public static Bitmap addWatermark(Bitmap bitmap, int bottomOffset) {
        Bitmap result = bitmap;
        if (!bitmap.isMutable()) {
            result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            bitmap.recycle();
        }

        int textSize = Math.max(1, result.getWidth() / 28);
        int padding = textSize / 20;
        TextPaint paint = new TextPaint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        Rect bounds = new Rect();
        paint.getTextBounds(TEXT, 0, TEXT.length(), bounds);

        Bitmap icon = null;
        Bitmap raw = BitmapFactory.decodeResource(Lib.getAppContext().getResources(), R.drawable.watermark_icon);
        if (raw != null) {
            int iconSize = bounds.height() + 4 * padding;
            icon = Bitmap.createScaledBitmap(raw, Math.max(1, raw.getWidth() * iconSize / raw.getHeight()), iconSize, true);
            if (icon != raw) {
                raw.recycle();
            }
        }

        Canvas canvas = new Canvas(result);
        drawTextWithShadow(canvas, icon, TEXT, paint, bounds, 0, 0, result.getWidth(), result.getHeight() - bottomOffset);
        if (icon != null) {
            icon.recycle();
        }
        return result;
    }
}
