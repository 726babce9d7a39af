package filters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import effect.PipEffectUtils;

/**
 * Draws a source bitmap into a target bitmap and applies a camera colour filter to the target.
 * Filter 0 leaves a plain copy of the source.
 */
public final class FilterHelper {
    private FilterHelper() {
    }

    /** The target must be mutable; the source is scaled to the target's size. */
    public static void applyFilter(Bitmap source, Bitmap target, int filterId) {
        Canvas canvas = new Canvas(target);
        canvas.drawBitmap(source, null, new Rect(0, 0, target.getWidth(), target.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
        PipEffectUtils.applyFilter(target, filterId);
    }
}
