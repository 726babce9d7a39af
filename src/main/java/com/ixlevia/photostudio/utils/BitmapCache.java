/*
 * Keeps process-wide static caches of decoded bitmaps and drawables keyed by strings, plus one
 * shared int pixel buffer and a derived blur color. updateBlurredBitmap stores a 200-pixel-wide
 * blurred copy of a picture under "blurred_bitmap" and starts a Palette pass whose callback,
 * computeBlurColor, sets blurColor. getBlurColor falls back to the theme colorAccent while
 * blurColor is 0, and clearBlurredBitmap resets both. cloneBitmap copies pixels through the shared
 * buffer into a single reused "clone" bitmap, so each call overwrites the bitmap an earlier call
 * returned. Resource lookups use the key prefixes "b" for bitmaps and "d" for drawables.
 */
package com.ixlevia.photostudio.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ixlevia.photostudio.algorithm.BlurAlgorithm;
import com.ixlevia.lib.R;
import com.ixlevia.posters.utils.ColorUtils;
import app.core.Lib;
import androidx.palette.graphics.Palette;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Simple class for caching bitmap pictures.
 */
public class BitmapCache {
    private static HashMap<String, Bitmap> bitmapCache = new HashMap<>();
    private static HashMap<String, Drawable> drawableCache = new HashMap<>();
    /**
     * Shared by every pixel copy in this class; whatever one caller leaves in it is overwritten by
     * the next.
     */
    private static int[] blurBuffer;
    private static int blurColor;

    /**
     * Grows only when too small, so the returned array may be longer than w*h: a 100x50 request
     * allocates 5000 ints, and a later 40x40 request gets that same 5000-int array back.
     */
    public static int[] getPixelBuffer(int w, int h) {
        if (blurBuffer == null || blurBuffer.length < w * h) {
            blurBuffer = new int[w * h];
        }
        return blurBuffer;
    }

    public static void clearBlurredBitmap() {
        Bitmap bitmap = bitmapCache.remove("blurred_bitmap");
        if (bitmap != null) {
            bitmap.recycle();
        }
        // With 0 as the sentinel, getBlurColor returns the theme accent until a new palette result
        // arrives.
        blurColor = 0;
    }

    public static Bitmap cloneBitmap(Bitmap bitmap) {
        if (bitmap == null) return null;
        Bitmap clone;
        // Reuses the cached "clone" bitmap and replaces it only when its size differs from the
        // source or it has been recycled.
        if (bitmapCache.containsKey("clone")) {
            clone = bitmapCache.get("clone");
            if (clone.getWidth() != bitmap.getWidth() || clone.getHeight() != bitmap.getHeight() || clone.isRecycled()) {
                BitmapPool.recycle(clone);
                clone = BitmapPool.obtain(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                bitmapCache.put("clone", clone);
            }
        } else {
            clone = BitmapPool.obtain(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            bitmapCache.put("clone", clone);
        }
        // Pixels are read and written with a row stride equal to the source width, so the whole
        // image fits in the first w*h entries of the buffer.
        int[] buf = getPixelBuffer(bitmap.getWidth(), bitmap.getHeight());
        bitmap.getPixels(buf, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        clone.setPixels(buf, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The result is the cached object itself, so callers share it with getClonedBitmap and
        // with later cloneBitmap calls.
        return clone;
    }

    public static void updateBlurredBitmap(Bitmap bitmap, boolean force) {
        if (bitmap == null) return;
        Bitmap blurredBitmap = bitmapCache.get("blurred_bitmap");
        // Without force, a live blurred bitmap is kept as is, even if a different source is passed
        // in.
        if (blurredBitmap != null && !blurredBitmap.isRecycled() && !force) {
            return;
        }

        final int blurSize = 200;
        // The height keeps the source aspect ratio at a width of 200 and is truncated: a 1000x1500
        // source gives 300, and a 1000x1499 source gives 299.
        int h = (int) (200 * ((float) bitmap.getHeight() / bitmap.getWidth()));
        if (force || blurredBitmap == null || blurredBitmap.isRecycled() || blurredBitmap.getWidth() != blurSize || blurredBitmap.getHeight() != h) {
            // The old blurred bitmap is recycled before it is replaced, so any holder of the
            // earlier getBlurredBitmap result must stop using it.
            if (blurredBitmap != null) blurredBitmap.recycle();

            // With filtering off, this is a nearest-neighbor downscale; the blur that follows
            // smooths the result.
            blurredBitmap = Bitmap.createScaledBitmap(bitmap, blurSize, h, false);
            final int[] pixels = BitmapUtils.getPixels(blurredBitmap);
            // The pixels are blurred in place at the level given by the last entry of
            // DebugFlags.blurLevels, then written back into the scaled bitmap on the next line.
            new BlurAlgorithm(pixels, null, blurredBitmap.getWidth(), blurredBitmap.getHeight(), DebugFlags.blurLevels[DebugFlags.blurLevels.length - 1]).run();
            BitmapUtils.setPixels(pixels, blurredBitmap);
            bitmapCache.put("blurred_bitmap", blurredBitmap);

            // the dominant color of the source picture is computed asynchronously
            Palette.from(bitmap).clearFilters().maximumColorCount(5).generate(palette -> computeBlurColor(palette));
        }
    }

    public static Bitmap loadBitmap(Resources res, int resId, boolean useCache) {
        // When caching is off, each call decodes a new bitmap and stores nothing.
        if (!useCache) return BitmapFactory.decodeResource(res, resId);

        String key = "b" + resId;
        Bitmap bitmap = bitmapCache.get(key);
        // A recycled cached entry is decoded again and replaces the old one under the same key.
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = BitmapFactory.decodeResource(res, resId);
            bitmapCache.put(key, bitmap);
        }

        return bitmap;
    }

    public static Bitmap decodeBitmap(Resources resources, int resId) {
        return BitmapFactory.decodeResource(resources, resId);
    }

    public static Bitmap getBlurredBitmap() {
        return bitmapCache.get("blurred_bitmap");
    }

    public static int getBlurColor() {
        // A palette color built with alpha 255 is never 0, so 0 can safely mean "not computed
        // yet".
        if (blurColor != 0) {
            return blurColor;
        }

        return SystemUtils.resolveThemeAttribute(Lib.getAppContext(), R.attr.colorAccent);
    }

    public static Bitmap getCornerBitmap(Resources res) {
        String key = "corner_bitmap";
        Bitmap bitmap = bitmapCache.get(key);
        if (bitmap == null || bitmap.isRecycled()) {
            int size = res.getDimensionPixelSize(R.dimen.corner_button_size);
            // Drawn once and cached: a filled circle in the selection color whose diameter equals
            // the corner button size, e.g. size 48 gives radius 24 centered at (24, 24).
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

            Canvas c = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            paint.setColor(res.getColor(R.color.selection_color));
            int radius = size >> 1;
            c.drawCircle(radius, radius ,radius, paint);
            bitmapCache.put(key, bitmap);
        }

        return bitmap;
    }

    public static Drawable loadDrawable(Resources res, int resId, boolean useCache) {
        // Uncached requests build a new drawable on every call.
        if (!useCache) return new BitmapDrawable(res, BitmapFactory.decodeResource(res, resId));
        String key = "d" + resId;
        if (drawableCache.containsKey(key)) {
            return drawableCache.get(key);
        }

        BitmapDrawable drawable = null;
        try {
            // Decode failures are swallowed; the method then returns null and caches nothing, so
            // the next call tries again.
            drawable = new BitmapDrawable(res, BitmapFactory.decodeResource(res, resId));
        } catch (Exception e) {
        }

        if (drawable != null) {
            drawableCache.put(key, drawable);
        }

        return drawable;
    }

    public static Drawable loadAssetDrawable(Context ctx, String path) {
        Drawable drawable = null;
        InputStream in = null;
        try {
            in = ctx.getAssets().open(path);
            drawable = Drawable.createFromStream(in, null);
        } catch (IOException ignored) {
        } finally {
            // The stream is closed in finally, whether or not decoding succeeded.
            FileIOTools.close(in);
        }
        return drawable;
    }

    private static int compareCountDesc(Palette.Swatch a, Palette.Swatch b) {
        // Orders swatches by population, largest first.
        return b.getPopulation() - a.getPopulation();
    }

    /**
     * Runs as the Palette callback and picks the most populous swatch; an empty swatch list leaves
     * blurColor unchanged, and a null palette sets the theme accent.
     */
    private static void computeBlurColor(Palette palette) {
        if (palette != null) {
            Comparator<Palette.Swatch> comparator = (a, b) -> compareCountDesc(a, b);
            List<Palette.Swatch> as = new ArrayList<>(palette.getSwatches());
            if (!as.isEmpty()) {
                Collections.sort(as, comparator);
                blurColor = ColorUtils.INSTANCE.withAlpha(as.get(0).getRgb(), 255);
            }
        } else {
            blurColor = SystemUtils.resolveThemeAttribute(Lib.getAppContext(), R.attr.colorAccent);
        }
    }


    public static Bitmap getClonedBitmap() {
        // A recycled clone is removed first, so cloneBitmap allocates a fresh bitmap from the
        // current PhotoHolder photo instead of reusing the dead one.
        if (bitmapCache.containsKey("clone") && bitmapCache.get("clone").isRecycled()) {
            bitmapCache.remove("clone");
            return cloneBitmap(PhotoHolder.getInstance().getPhoto().getBitmap());
        }
        return !bitmapCache.containsKey("clone") ? cloneBitmap(PhotoHolder.getInstance().getPhoto().getBitmap()) : bitmapCache.get("clone");
    }

}
