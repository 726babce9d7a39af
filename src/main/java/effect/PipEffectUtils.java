package effect;

import android.graphics.Bitmap;

import com.ixlevia.photostudio.algorithm.NDKBridge;
import com.ixlevia.valrivex.algorithms.BlurFilter;
import com.ixlevia.valrivex.algorithms.FilterFactory;

/**
 * Applies a camera colour filter (the id a PiP cookie keeps as its position) to pixels, with the
 * curves of that filter: gray filters map the luminance, colour filters each channel. Filter 0
 * leaves the pixels as they are.
 */
public final class PipEffectUtils {
    private PipEffectUtils() {
    }

    /** Filters bitmap in place; it must be mutable. */
    public static void applyFilter(Bitmap bitmap, int filterId) {
        if (filterId == 0) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        applyFilter(pixels, filterId);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /** Filters ARGB pixels in place. */
    public static void applyFilter(int[] pixels, int filterId) {
        if (filterId == 0) {
            return;
        }
        int[] r = new int[256];
        int[] g = new int[256];
        int[] b = new int[256];
        new NDKBridge().createCurves(r, g, b, filterId, 0, 0, 0, 0, 0, 0);
        applyCurves(pixels, r, g, b, FilterFactory.getFilterType(filterId) == BlurFilter.FilterType.GRAY);
    }

    /**
     * Maps ARGB pixels in place through the 256-entry curves; with gray, the luminance goes through
     * all three. Alpha is kept.
     */
    public static void applyCurves(int[] pixels, int[] r, int[] g, int[] b, boolean gray) {
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int cr = (c >> 16) & 0xFF;
            int cg = (c >> 8) & 0xFF;
            int cb = c & 0xFF;
            if (gray) {
                int y = (cr * 77 + cg * 150 + cb * 29) >> 8;
                cr = y;
                cg = y;
                cb = y;
            }
            pixels[i] = (c & 0xFF000000) | (r[cr] << 16) | (g[cg] << 8) | b[cb];
        }
    }
}
