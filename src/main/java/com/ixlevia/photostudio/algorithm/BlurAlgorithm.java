/*
 * Blurs ARGB pixel arrays or bitmaps, using RenderScript's intrinsic blur or the native filter run
 * through NDKAlgorithm, and falls back to the native filter when RenderScript throws. As a task,
 * run may first copy the source into result, then applyBlur turns the requested radius into one
 * scaled by the shorter image side. That radius is capped at 25, and when capped the image is
 * shrunk by the excess, so a 25-pixel blur on the small copy covers the wider area once enlarged.
 * The static blurBitmap entry always blurs a downscaled copy and returns a full-size bitmap.
 * Bitmaps, allocations and RenderScript contexts are freed in finally blocks.
 */
package com.ixlevia.photostudio.algorithm;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.Type;

import app.core.Lib;
import app.talletor.TaskListener;

import com.ixlevia.photostudio.utils.BitmapPool;
import com.ixlevia.photostudio.utils.DebugFlags;
import com.ixlevia.photostudio.utils.Logger;
import com.ixlevia.photostudio.visual.components.CustomScrollBar;

public class BlurAlgorithm extends NDKAlgorithm {
    /**
     * Blur strength in the caller's units; 0 makes applyBlur do nothing, and any other value is
     * converted per image size in blurWithNative or blurWithRenderScript.
     */
    private float radius;

    public BlurAlgorithm(int[] pixels, TaskListener listener, int w, int h, float radius) {
        this(pixels, listener, w, h, radius, false);
    }

    public BlurAlgorithm(int[] pixels, TaskListener listener, int w, int h, float radius, boolean keepSource) {
        super(pixels, listener, w, h, -1, null, keepSource);
        this.radius = radius;
        this.keepSource = keepSource;
    }

    private static Bitmap scaleBitmap(Bitmap src, int scaledWidth, int scaledHeight) {
        return Bitmap.createScaledBitmap(src, scaledWidth, scaledHeight, true);
    }

    /**
     * Builds a scaledWidth x scaledHeight bitmap from a w x h pixel array by drawing it through a
     * matrix that scales about the target centre, with the source offset so its centre lands
     * there. For w=2000 and scaledWidth=1000: px=500, sx=0.5 and dx=-500, so source x=0 is drawn
     * at -500 and maps to 500+(-500-500)*0.5=0, while x=2000 maps to 1000.
     */
    private static Bitmap drawScaledBitmap(int[] src, int w, int h, int scaledWidth, int scaledHeight) {
        Bitmap scaledBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        BitmapPool.release(scaledBitmap);

        float px = scaledWidth / 2f;
        float py = scaledHeight / 2f;
        float sx = (float) scaledWidth / w;
        float sy = (float) scaledHeight / h;
        float dx = px - w / 2f;
        float dy = py - h / 2f;

        Matrix m = new Matrix();
        m.setScale(sx, sy, px, py);

        // Bitmap filtering smooths the downsampling rather than dropping pixels.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(m);
        canvas.drawBitmap(src, 0, w, dx, dy, w, h, false, paint);
        return scaledBitmap;
    }

    private static void destroyAllocation(Allocation x) {
        if (x == null) return;
        x.destroy();
    }

    private static void destroyScript(RenderScript x) {
        if (x == null) return;
        x.destroy();
    }

    /**
     * SIDE_LENGTH and MAX make the radius proportional to the shorter image side: a 1000-pixel
     * side gets a factor of 8.
     */
    private final static int SIDE_LENGTH = 1000;
    private final static int MAX = 8;
    /**
     * Largest radius the blur is run with; larger requested radii are met by downscaling instead.
     */
    private final static float MAX_RADIUS = 25f;

    private static void blurWithNative(int[] src, int w, int h, float r) {
        if (DebugFlags.enabled) {
            System.out.println("::::process blur with native code... radius: " + r);
        }
        float side = Math.min(w, h);
        // The radius grows with image size so the blur looks alike at any resolution; it is then
        // normalized so that the top entry of DebugFlags.radii maps to MAX_RADIUS.
        float radius = r * (side / SIDE_LENGTH * MAX);

        float scale = 1f;
        radius = radius * MAX_RADIUS / DebugFlags.radii[DebugFlags.radii.length - 1];
        // Example: a normalized radius of 50 gives scale 2 and radius 25, so a 2000x1000 image is
        // blurred at 1000x500 and then enlarged back.
        if (radius > MAX_RADIUS) {
            scale = radius / MAX_RADIUS;
            radius = MAX_RADIUS;
        }

        Bitmap bitmap = null;
        Bitmap scaledBitmap = null;
        NDKAlgorithm algorithm = null;
        int scaledWidth = (int) (w / scale);
        int scaledHeight = (int) (h / scale);

        // 27 is the id of the native blur algorithm
        try {
            // The dimensions differ only when scale rose above 1; the else branch blurs the
            // full-size array in place.
            if (scaledWidth != w || scaledHeight != h) {
                bitmap = drawScaledBitmap(src, w, h, scaledWidth, scaledHeight);
                // The scaled pixels are written into the front of src, which holds at least
                // scaledWidth*scaledHeight entries, so the native filter can work on the same
                // array.
                bitmap.getPixels(src, 0, scaledWidth, 0, 0, scaledWidth, scaledHeight);
                // With a null listener, NDKAlgorithm.run rethrows failures, so they reach
                // applyBlur's fallback or its caller.
                algorithm = new NDKAlgorithm(src, null, scaledWidth, scaledHeight, 27, new float[]{radius}, false);
                algorithm.run();
                bitmap.setPixels(src, 0, scaledWidth, 0, 0, scaledWidth, scaledHeight);
                scaledBitmap = scaleBitmap(bitmap, w, h);
                // Enlarging the blurred copy back to w x h and reading it into src replaces the
                // original pixels in place.
                scaledBitmap.getPixels(src, 0, w, 0, 0, w, h);
            } else {
                algorithm = new NDKAlgorithm(src, null, scaledWidth, scaledHeight, 27, new float[] { radius }, false);
                algorithm.run();
            }
        } finally {
            // Runs on success and on failure, so the native buffers and pooled bitmaps are
            // returned either way.
            if (algorithm != null) {
                algorithm.release();
            }
            BitmapPool.recycle(bitmap);
            BitmapPool.recycle(scaledBitmap);
        }
    }

    @TargetApi(18)
    private static void blurWithRenderScript(int[] src, int w, int h, float r) {
        if (DebugFlags.enabled) {
            System.out.println("::::process blur with render script... radius: " + r);
        }
        float side = Math.min(w, h);
        float radius = r * (side / SIDE_LENGTH * MAX);

        float scale = 1f;
        radius = radius * MAX_RADIUS / DebugFlags.radii[DebugFlags.radii.length - 1];
        if (radius > MAX_RADIUS) {
            scale = radius / MAX_RADIUS;
            radius = MAX_RADIUS;
        }

        if (DebugFlags.enabled) {
            System.out.println("::::processArrayRS, radius: " + radius + " scale: " + scale + " side : " + Math.min(w, h));
        }

        // Same radius and scale math as blurWithNative; here the image always passes through
        // drawScaledBitmap, even at scale 1.
        int scaledWidth = (int) (w / scale);
        int scaledHeight = (int) (h / scale);

        Allocation inAllocation = null;
        Allocation outAllocation = null;
        RenderScript rs = null;

        Bitmap input = null;
        Bitmap output = null;
        try {
            rs = RenderScript.create(Lib.getAppContext());
            Type.Builder tb = new Type.Builder(rs, Element.RGBA_8888(rs));
            tb.setX(scaledWidth);
            tb.setY(scaledHeight);
            tb.setMipmaps(false);
            tb.setFaces(false);
            // USAGE_SHARED is requested only from API 18 on, where it exists.
            int usage = Build.VERSION.SDK_INT >= 18 ? Allocation.USAGE_SHARED | Allocation.USAGE_SCRIPT : Allocation.USAGE_SCRIPT;
            inAllocation = Allocation.createTyped(rs, tb.create(), Allocation.MipmapControl.MIPMAP_NONE, usage);
            outAllocation = Allocation.createTyped(rs, tb.create(), Allocation.MipmapControl.MIPMAP_NONE, usage);
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            blur.setRadius(radius);


            input = drawScaledBitmap(src, w, h, scaledWidth, scaledHeight);
            inAllocation.copyFrom(input);
            blur.setInput(inAllocation);
            blur.forEach(outAllocation);
            // The blurred result is copied back into input, whose size matches the allocations,
            // before it is enlarged to w x h and read into src.
            outAllocation.copyTo(input);

            output = scaleBitmap(input, w, h);
            output.getPixels(src, 0, w, 0, 0, w, h);
        } finally {
            BitmapPool.recycle(input);
            BitmapPool.recycle(output);
            destroyAllocation(inAllocation);
            destroyAllocation(outAllocation);
            destroyScript(rs);
        }
    }

    /**
     * Returns a blurred full-size copy of src, with value converted through toDisplayValue(value /
     * 2, 103) as the strength. RenderScript is used from API 17. Any Throwable from it, including
     * missing support, leads to a retry with the native filter, whose own errors reach the caller.
     */
    public static Bitmap blurBitmap(Bitmap src, int value) {
        try {
            if (Build.VERSION.SDK_INT >= 17) {
                return blurBitmapWithRenderScript(src, value);
            } else {
                return blurBitmapWithNative(src, value);
            }
        } catch (Throwable ignore) {
            return blurBitmapWithNative(src, value);
        }
    }

    private static Bitmap blurBitmapWithNative(Bitmap src, int value) {
        // Here radius serves only as the shrink factor: 8, or 16 once the longer side reaches
        // 3000, so 4000x3000 is blurred at 250x187; the native filter's strength comes from attrs.
        float radius = 8f;
        
        if (Math.max(src.getWidth(), src.getHeight()) >= 3000) {
        	radius = 16f;
        }
        float scale = radius;
        int scaleWidth = (int) (src.getWidth() / scale);
        int scaleHeight = (int) (src.getHeight() / scale);
        
        Bitmap blurBitmap = scaleBitmap(src, scaleWidth, scaleHeight);

        int[] inputPixels = new int[scaleWidth * scaleHeight];
        blurBitmap.getPixels(inputPixels, 0, scaleWidth, 0, 0, scaleWidth, scaleHeight);
        
        // Integer division rounds an odd value down before conversion.
        final float[] attrs = new float[] { CustomScrollBar.toDisplayValue(value / 2, 103) };
        // 27 is the id of the native blur algorithm
    	NDKAlgorithm algorithm = new NDKAlgorithm(inputPixels, null, 
                scaleWidth, scaleHeight, 27, attrs);
        boolean blurred = false;
        try {
            algorithm.run();
            
            blurBitmap.setPixels(inputPixels, 0, scaleWidth, 0, 0, scaleWidth, scaleHeight);
            blurred = true;
        } finally {
            algorithm.release();
            // On failure the small bitmap is recycled here; on success it is kept for the
            // enlargement below.
            if (!blurred) {
                BitmapPool.recycle(blurBitmap);
            }
        }
        
    	Bitmap bitmap = scaleBitmap(blurBitmap, src.getWidth(), src.getHeight());
    	// createScaledBitmap can return its argument when the sizes already match, so the small
    	// bitmap is recycled only when it is a separate object.
    	if (bitmap != blurBitmap) {
    		BitmapPool.recycle(blurBitmap);
    	}
    	
        return bitmap;
    }
    
    @TargetApi(18)
    private static Bitmap blurBitmapWithRenderScript(Bitmap input, int value) {
        final float radius = CustomScrollBar.toDisplayValue(value / 2, 103);
        int inputWidth = input.getWidth();
        int inputHeight = input.getHeight();
        Bitmap output = null;

        int side = Math.min(inputWidth, inputHeight);
        // The shrink factor grows with the shorter side, at 16 per 1000 pixels, so a 2000x1500
        // bitmap is blurred at 83x62.
        float scale = side * 16f / SIDE_LENGTH;

        int scaledWidth = (int) (inputWidth / scale);
        int scaledHeight = (int) (inputHeight / scale);
        Bitmap scaledBitmap = null;

        RenderScript rs = null;
        Allocation inAllocation = null;
        Allocation outAllocation = null;
        try {
            scaledBitmap = scaleBitmap(input, scaledWidth, scaledHeight);
            // When no scaling happened, copyTo below would overwrite the caller's bitmap, so a
            // mutable copy is blurred instead.
            if (scaledBitmap == input) {
                scaledBitmap = input.copy(Bitmap.Config.ARGB_8888, true);
            }

            rs = RenderScript.create(Lib.getAppContext());
            Type.Builder tb = new Type.Builder(rs, Element.RGBA_8888(rs));
            tb.setX(scaledWidth);
            tb.setY(scaledHeight);
            tb.setMipmaps(false);
            tb.setFaces(false);

            // USAGE_SHARED is only available from API 18
            int usage = (Build.VERSION.SDK_INT >= 18) ? Allocation.USAGE_SHARED | Allocation.USAGE_SCRIPT : Allocation.USAGE_SCRIPT;
            inAllocation = Allocation.createTyped(rs, tb.create(), Allocation.MipmapControl.MIPMAP_NONE, usage);
            outAllocation = Allocation.createTyped(rs, tb.create(), Allocation.MipmapControl.MIPMAP_NONE, usage);

            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            // Same normalization as the pixel-array paths; the shrink factor above does not depend
            // on this radius.
            float scaledRadius = radius * MAX_RADIUS / DebugFlags.radii[DebugFlags.radii.length - 1];
            blur.setRadius(scaledRadius);

            if (DebugFlags.enabled) {
                System.out.println("::::processBitmapRS, radius: " + scaledRadius + " scale: " + scale);
            }

            inAllocation.copyFrom(scaledBitmap);
            blur.setInput(inAllocation);
            blur.forEach(outAllocation);
            
            outAllocation.copyTo(scaledBitmap);
            output = scaleBitmap(scaledBitmap, input.getWidth(), input.getHeight());
        } finally {
            // The small bitmap is freed unless enlargement returned it unchanged as output; when
            // an exception leaves output null, it is freed.
            if (scaledBitmap != output) {
                BitmapPool.recycle(scaledBitmap);
            }
            destroyAllocation(inAllocation);
            destroyAllocation(outAllocation);
            destroyScript(rs);
        }

        return output;
    }

    /**
     * Uses RenderScript only from API 19; any Throwable there is logged and the blur is redone
     * with the native filter. The RenderScript path writes src only in its final getPixels, so the
     * retry starts from the input pixels. Errors from the native path propagate.
     */
    public void applyBlur() throws Throwable {
        if (radius != 0) {
            try {
                if (Build.VERSION.SDK_INT >= 19) {
                    blurWithRenderScript(pixels, width, height, radius);
                } else {
                    blurWithNative(pixels, width, height, radius);
                }
            } catch (Throwable e) {
                Logger.error(e);
                if (DebugFlags.enabled) {
                    System.out.println("::::RS blur error: " + e);
                }
                blurWithNative(pixels, width, height, radius);
            }
        }
    }

    @Override
    public void run() {
        // With keepSource, the untouched pixels are copied into result before blurring, reusing
        // result when its length already matches, because the blur overwrites pixels in place.
        if (keepSource) {
            if (result == null || result.length != pixels.length) {
                result = new int[pixels.length];
            }
            System.arraycopy(pixels, 0, result, 0, pixels.length);
        }

        try {
            applyBlur();
            if (listener != null) {
                // The listener receives the blurred pixels; errors go to onError, and without a
                // listener they are dropped.
                listener.onDone(pixels, width, height);
            }
        } catch (final Throwable e) {
            if (listener != null) {
                listener.onError(e);
            }
        }
    }
}
