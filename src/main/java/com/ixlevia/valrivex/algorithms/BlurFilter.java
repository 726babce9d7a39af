/*
 * Applies a colour curve and then a blur to frames the size of a given bitmap. The constructor
 * decides whether RenderScript works, sizes every allocation from that bitmap, computes the curve
 * tables through NDKBridge and wires the curve and blur scripts. processYuvFrame takes NV21 bytes,
 * and processBitmap takes the bitmap itself. The tables, filterId, filterType and radius are
 * shared by both paths, so setFilterId and setRadius affect the next frame on either. After
 * release, neither process method does any work unless setBitmap supplies a new bitmap.
 */
package com.ixlevia.valrivex.algorithms;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSIllegalArgumentException;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.util.Log;

import com.ixlevia.photostudio.algorithm.NDKBridge;
import db.ColorCurveScript;

import effect.PipEffectUtils;

import pip.effect.RatioTask;

/**
 * RenderScript pipeline: input (NV21 or RGBA), then either the colour-curve script or a plain
 * YUV-to-RGB conversion into rgbaAllocation, then the blur into outputAllocation. release()
 * destroys everything it created. Where RenderScript is not available, the same stages run in Java.
 */
public class BlurFilter {
    private ScriptIntrinsicYuvToRGB yuvScript;
    private ColorCurveScript colorScript;
    private ScriptIntrinsicBlur blurScript;

    /**
     * inputAllocation holds the raw frame, rgbaAllocation holds the filtered RGBA that feeds the
     * blur, and outputAllocation holds the blurred result.
     */
    private Allocation inputAllocation;
    private Allocation outputAllocation;
    private Allocation rgbaAllocation;

    private Allocation curveAllocationR;
    private Allocation curveAllocationG;
    private Allocation curveAllocationB;

    /**
     * One entry per 8-bit channel value. They are kept on the heap as well as in the allocations
     * so the Java path can apply them.
     */
    private final int[] curveTableR = new int[256];
    private final int[] curveTableG = new int[256];
    private final int[] curveTableB = new int[256];

    private RenderScript renderScript;

    /**
     * Passed with filterId to NDKBridge; parameters must hold at least six values, and null makes
     * all six zero.
     */
    private int curveParam0;
    private int curveParam1;
    private int curveParam2;
    private int curveParam3;
    private int curveParam4;
    private int curveParam5;

    private FilterType filterType;

    private int filterId;
    private Bitmap bitmap;
    private float radius;

    BlurFilter(Context c, Bitmap bitmap, int filterId, int[] parameters, FilterType filterType, int inputType) {
        this.bitmap = bitmap;
        this.filterId = filterId;
        // 100 / 4 * 0.75 = 18.75, inside the (0, 25] range that setRadius enforces.
        this.radius = 100f / 4f * 0.75f;
        this.filterType = filterType;

        try {
            renderScript = RenderScript.create(c);
            // A RenderScript that keeps no data (a host's stand-in) counts as none: a value copied
            // into an allocation must come back.
            final Allocation probe = Allocation.createSized(renderScript, Element.I32(renderScript), 1);
            final int[] back = new int[1];
            probe.copyFrom(new int[] {1});
            probe.copyTo(back);
            probe.destroy();
            if (back[0] != 1) {
                renderScript.destroy();
                renderScript = null;
            }
        } catch (RSRuntimeException | LinkageError e) {
            // No RenderScript on this host: every stage then runs in Java.
            renderScript = null;
        }
        // Does nothing when RenderScript is off.
        createAllocations(inputType);

        if (renderScript != null) {
            yuvScript = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8(renderScript));
            yuvScript.setInput(inputAllocation);

            // Curve allocations exist only with RenderScript; updateCurves uses a null
            // curveAllocationR to skip the copy.
            curveAllocationR = Allocation.createSized(renderScript, Element.I32(renderScript), 256);
            curveAllocationG = Allocation.createSized(renderScript, Element.I32(renderScript), 256);
            curveAllocationB = Allocation.createSized(renderScript, Element.I32(renderScript), 256);
        }

        if (parameters != null) {
            curveParam0 = parameters[0];
            curveParam1 = parameters[1];
            curveParam2 = parameters[2];
            curveParam3 = parameters[3];
            curveParam4 = parameters[4];
            curveParam5 = parameters[5];
        } else {
            curveParam0 = 0;
            curveParam1 = 0;
            curveParam2 = 0;
            curveParam3 = 0;
            curveParam4 = 0;
            curveParam5 = 0;
        }

        // Runs before the early return so the Java path also gets its tables.
        updateCurves();

        if (renderScript == null) {
            return;
        }

        // Like every allocation, the script's width and pixel count come from the constructor's
        // bitmap.
        colorScript = new ColorCurveScript(renderScript);
        colorScript.setInputAllocation(inputAllocation);
        colorScript.setWidth(bitmap.getWidth());
        colorScript.setPixelCount(bitmap.getWidth() * bitmap.getHeight());
        colorScript.setCurveR(curveAllocationR);
        colorScript.setCurveG(curveAllocationG);
        colorScript.setCurveB(curveAllocationB);

        createBlurScript();
    }

    /**
     * Builds the RGBA allocation that sits between the colour stage and the blur, and the blur
     * intrinsic that reads it; USAGE_SHARED lets it copy to and from Bitmaps. A rejected radius is
     * only logged, and construction goes on.
     */
    private void createBlurScript() {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        final Type.Builder rgbaTypeBuilder = new Type.Builder(renderScript, Element.RGBA_8888(renderScript));
        rgbaTypeBuilder.setX(width);
        rgbaTypeBuilder.setY(height);
        rgbaTypeBuilder.setMipmaps(false);
        rgbaTypeBuilder.setFaces(false);

        final Type rgbaOutType = rgbaTypeBuilder.create();

        try {
            rgbaAllocation = Allocation.createTyped(renderScript, rgbaOutType, Allocation.MipmapControl.MIPMAP_NONE,
                    Allocation.USAGE_SHARED | Allocation.USAGE_SCRIPT);

            blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            blurScript.setInput(rgbaAllocation);

            try {
                blurScript.setRadius(radius);
            } catch (RSIllegalArgumentException e) {
                Log.e(BlurFilter.class.getSimpleName(), e.getMessage() + "\nRadius = " + radius);
            }
        } finally {
            // The Type is released whether or not creation throws.
            rgbaOutType.destroy();
        }
    }

    /**
     * Accepts null so release also works on the Java path, where nothing was created.
     */
    private void destroyAllocation(Allocation allocation) {
        if (allocation == null) {
            return;
        }

        allocation.destroy();
    }

    /**
     * Creates input, output buffers
     *
     * @param inputType input buffer type (YUV or RGB)
     */
    private void createAllocations(int inputType) {
        // Returns at once without RenderScript, or when allocations exist and the output already
        // matches the bitmap size; hasMatchingSize checks only the output.
        if (renderScript == null ||
                ((inputAllocation != null || outputAllocation != null) && hasMatchingSize())) {
            return;
        }

        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        // NV21 needs a U8 element with the YUV format set so the scripts can read its planes. Any
        // other inputType gets RGBA_8888, the layout that processBitmap copies a Bitmap into.
        final Type.Builder in = new Type.Builder(renderScript, inputType == ImageFormat.NV21 ? Element.U8(renderScript) : Element.RGBA_8888(renderScript));
        in.setX(width);
        in.setY(height);
        in.setMipmaps(false);
        in.setFaces(false);

        if (inputType == ImageFormat.NV21) {
            in.setYuvFormat(inputType);
        }

        final Type.Builder out = new Type.Builder(renderScript, Element.RGBA_8888(renderScript));
        out.setX(width);
        out.setY(height);
        out.setMipmaps(false);
        out.setFaces(false);

        final Type inType = in.create();
        final Type outType = out.create();
        try {
            inputAllocation = Allocation.createTyped(renderScript, inType, Allocation.USAGE_SCRIPT);
            outputAllocation = Allocation.createTyped(renderScript, outType, Allocation.USAGE_SCRIPT);
        } finally {
            inType.destroy();
            outType.destroy();
        }
    }

    /**
     * The tables are computed by NDKBridge from filterId and the six parameters, then copied into the
     * curve allocations.
     */
    private void updateCurves() {
        final int[] r = curveTableR;
        final int[] g = curveTableG;
        final int[] b = curveTableB;

        final NDKBridge driver = new NDKBridge();
        driver.createCurves(r, g, b, filterId, curveParam0, curveParam1, curveParam2, curveParam3, curveParam4, curveParam5);

        // On the Java path the tables are filled and nothing more is needed.
        if (curveAllocationR == null) {
            return;
        }
        curveAllocationR.copyFrom(r);
        curveAllocationG.copyFrom(g);
        curveAllocationB.copyFrom(b);
    }

    /**
     * True only when both exist and the output allocation's X and Y equal the bitmap's width and
     * height.
     */
    private boolean hasMatchingSize() {
        if (bitmap != null && outputAllocation != null) {
            Type type = outputAllocation.getType();
            return type.getX() == bitmap.getWidth() && type.getY() == bitmap.getHeight();
        }
        return false;
    }

    /**
     * Clearing bitmap first stops both process methods from working after release. Allocations and
     * scripts are destroyed before the RenderScript context that made them.
     */
    public void release() {
        bitmap = null;

        destroyAllocation(inputAllocation);
        destroyAllocation(outputAllocation);
        destroyAllocation(rgbaAllocation);
        destroyAllocation(curveAllocationR);
        destroyAllocation(curveAllocationG);
        destroyAllocation(curveAllocationB);

        if (blurScript != null) {
            blurScript.destroy();
            blurScript = null;
        }

        if (colorScript != null) {
            colorScript.destroy();
            colorScript = null;
        }

        if (yuvScript != null) {
            yuvScript.destroy();
            yuvScript = null;
        }

        if (renderScript != null) {
            renderScript.destroy();
            renderScript = null;
        }
    }

    public float getRadius() {
        return radius;
    }

    /**
     * data must be an NV21 frame of this.bitmap's size, and the filter must have been built with
     * inputType NV21. outBitmap receives the filtered, unblurred frame, and this.bitmap receives
     * the blurred one.
     */
    public void processYuvFrame(byte[] data, Bitmap outBitmap) {
        if (renderScript == null) {
            if (bitmap != null) {
                int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
                ColorCurveScript.decodeNv21(data, bitmap.getWidth(), bitmap.getHeight(), pixels);
                filterAndBlurInJava(pixels, outBitmap, this.bitmap);
            }
            return;
        }

        inputAllocation.copyFrom(data);

        // filterId 0 skips the curves: the YUV intrinsic only converts to RGBA.
        if (filterId != 0) {
            if (filterType == FilterType.COLOR) {
                colorScript.forEachColorYuv(rgbaAllocation);
            } else {
                colorScript.forEachGrayYuv(rgbaAllocation);
            }
        } else {
            yuvScript.forEach(rgbaAllocation);
        }

        // outBitmap gets the colours as they are before the blur.
        rgbaAllocation.copyTo(outBitmap);

        blurScript.forEach(outputAllocation);
        outputAllocation.copyTo(this.bitmap);
    }

    /**
     * Blurs this.bitmap into output and needs the RGBA input type. Filter 0 copies the bitmap
     * straight into rgbaAllocation, bypassing inputAllocation and the colour script.
     */
    public void processBitmap(Bitmap output) {
        if (renderScript != null && inputAllocation != null &&
                outputAllocation != null && bitmap != null && !bitmap.isRecycled()) {
            if (filterId == 0) {
                rgbaAllocation.copyFrom(bitmap);
            } else {
                inputAllocation.copyFrom(bitmap);

                if (filterType == FilterType.COLOR) {
                    colorScript.forEachColor(rgbaAllocation);
                } else {
                    colorScript.forEachGray(rgbaAllocation);
                }
            }

            blurScript.forEach(outputAllocation);
            outputAllocation.copyTo(output);
        } else if (renderScript == null && bitmap != null && !bitmap.isRecycled()) {
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            filterAndBlurInJava(pixels, null, output);
        }
    }

    /**
     * The Java form of the colour stage and the blur: pixels (the size of this.bitmap) go through
     * the curves unless the filter is 0, into filtered when given, then blurred into blurred.
     */
    private void filterAndBlurInJava(int[] pixels, Bitmap filtered, Bitmap blurred) {
        // Sizes come from this.bitmap, so pixels must hold width*height values.
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        if (filterId != 0) {
            // The flag selects the gray form of the curves for GRAY filters.
            PipEffectUtils.applyCurves(pixels, curveTableR, curveTableG, curveTableB, filterType == FilterType.GRAY);
        }
        if (filtered != null) {
            filtered.setPixels(pixels, 0, width, 0, 0, width, height);
        }
        // A new RatioTask is made on each call and released once its pixels are copied out.
        RatioTask blur = new RatioTask(pixels, null, width, height, radius);
        blur.run();
        blurred.setPixels(blur.getPixels(), 0, width, 0, 0, width, height);
        blur.release();
    }

    /**
     * Only replaces the reference; the allocations and the colour script keep the constructor's
     * size.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Sets blur radius
     *
     * @param radius in shader units
     * @return set value in shader units
     */
    public float setRadius(float radius) {
        // The RenderScript blur takes radii in (0, 25], so zero or less becomes 1e-10 and values
        // above 25 become 25. For example, setRadius(-3) returns 1e-10 and setRadius(40) returns
        // 25.
        if (radius <= 0f) {
            radius = 1e-10f;
        } else if (radius > 25f) {
            radius = 25f;
        }

        this.radius = radius;
        // On the Java path the value is only stored, for the next RatioTask.
        if (blurScript != null) {
            blurScript.setRadius(radius);
        }

        return this.radius;
    }

    public void setFilterId(int filterId) {
        // The same id does nothing. Otherwise the type and tables are recomputed, and updateCurves
        // copies into the allocations the colour script already reads, so nothing needs rebinding.
        if (this.filterId != filterId) {
            this.filterId = filterId;
            this.filterType = FilterFactory.getFilterType(filterId);
            updateCurves();
        }
    }

    /**
     * GRAY selects forEachGray, forEachGrayYuv and the gray flag of applyCurves;
     * FilterFactory.getFilterType chooses the value.
     */
    public enum FilterType {
        GRAY,
        COLOR,
    }
}
