/*
 * Replaces a RenderScript colour-curve kernel with plain Java. Callers set the input allocation,
 * the width, the pixel count and three 256-entry curve allocations, then call a forEach method.
 * That method copies the input into an array, converts it to ARGB ints, runs it through
 * PipEffectUtils.applyCurves, and copies RGBA bytes into the output. Every setter must be called
 * before a forEach, because those methods read the fields directly. destroy only drops the
 * references, and the RenderScript passed to the constructor is not kept.
 */
package db;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;

import effect.PipEffectUtils;

/**
 * The colour-curve stage of BlurFilter, done in Java: reads the input allocation (an NV21 frame or
 * RGBA pixels), maps it through the R, G and B curve tables (on each channel, or on the luminance
 * for the gray variants) and writes RGBA into the output allocation.
 */
public class ColorCurveScript {
    private Allocation input;
    private Allocation curveR;
    private Allocation curveG;
    private Allocation curveB;
    private int width;
    /**
     * Total pixels of the frame. readYuv takes the height as pixelCount / width, so a 640x480
     * frame needs pixelCount 307200 and width 640.
     */
    private int pixelCount;

    public ColorCurveScript(RenderScript renderScript) {
    }

    public void setInputAllocation(Allocation input) {
        this.input = input;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setPixelCount(int pixelCount) {
        this.pixelCount = pixelCount;
    }

    public void setCurveR(Allocation curve) {
        curveR = curve;
    }

    public void setCurveG(Allocation curve) {
        curveG = curve;
    }

    public void setCurveB(Allocation curve) {
        curveB = curve;
    }

    /**
     * The Yuv variants decode an NV21 input; the others read RGBA. Color applies each curve to its
     * own channel, and gray feeds the luminance through all three.
     */
    public void forEachColorYuv(Allocation output) {
        write(applyCurves(readYuv(), false), output);
    }

    public void forEachGrayYuv(Allocation output) {
        write(applyCurves(readYuv(), true), output);
    }

    public void forEachColor(Allocation output) {
        write(applyCurves(readRgba(), false), output);
    }

    public void forEachGray(Allocation output) {
        write(applyCurves(readRgba(), true), output);
    }

    public void destroy() {
        input = null;
        curveR = null;
        curveG = null;
        curveB = null;
    }

    private int[] applyCurves(int[] pixels, boolean gray) {
        int[] r = new int[256];
        int[] g = new int[256];
        int[] b = new int[256];
        // Copies each curve into a fresh 256-entry table on every call, so curves set between
        // calls take effect at once.
        curveR.copyTo(r);
        curveG.copyTo(g);
        curveB.copyTo(b);
        PipEffectUtils.applyCurves(pixels, r, g, b, gray);
        return pixels;
    }

    private int[] readYuv() {
        int height = pixelCount / width;
        // The size is a Y plane of pixelCount bytes plus an interleaved VU plane with two bytes
        // per 2x2 block, odd sizes rounded up. For example, 5x3 gives 15 + 2*3*2 = 27 bytes.
        byte[] yuv = new byte[pixelCount + 2 * ((width + 1) / 2) * ((height + 1) / 2)];
        input.copyTo(yuv);
        int[] pixels = new int[pixelCount];
        decodeNv21(yuv, width, height, pixels);
        return pixels;
    }

    /** NV21 (a full-size Y plane, then interleaved V and U at half size) to opaque ARGB. */
    public static void decodeNv21(byte[] yuv, int width, int height, int[] pixels) {
        int frameSize = width * height;
        for (int j = 0; j < height; j++) {
            // Start of the VU row shared by image rows j and j+1. Its stride is twice the
            // rounded-up chroma width, matching the buffer size in readYuv.
            int uvRow = frameSize + (j >> 1) * 2 * ((width + 1) / 2);
            for (int i = 0; i < width; i++) {
                int y = (yuv[j * width + i] & 0xFF) - 16;
                int uv = uvRow + (i >> 1) * 2;
                int v = (yuv[uv] & 0xFF) - 128;
                int u = (yuv[uv + 1] & 0xFF) - 128;
                // Y below 16 is treated as 16 so the scaled term never goes negative. For example,
                // Y=235 with U=V=128 gives 1192*219 >> 10 = 254 for all three channels.
                int y1192 = 1192 * Math.max(0, y);
                int r = clamp((y1192 + 1634 * v) >> 10);
                int g = clamp((y1192 - 833 * v - 400 * u) >> 10);
                int b = clamp((y1192 + 2066 * u) >> 10);
                // Alpha is forced to 0xFF because NV21 carries none.
                pixels[j * width + i] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
    }

    private int[] readRgba() {
        byte[] rgba = new byte[pixelCount * 4];
        input.copyTo(rgba);
        int[] pixels = new int[pixelCount];
        for (int i = 0; i < pixelCount; i++) {
            // Repacks the R, G, B, A bytes into an ARGB int with alpha in the top byte, the layout
            // applyCurves reads.
            pixels[i] = ((rgba[4 * i + 3] & 0xFF) << 24) | ((rgba[4 * i] & 0xFF) << 16)
                    | ((rgba[4 * i + 1] & 0xFF) << 8) | (rgba[4 * i + 2] & 0xFF);
        }
        return pixels;
    }

    private static void write(int[] pixels, Allocation output) {
        byte[] rgba = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // Writes bytes in R, G, B, A order, the layout readRgba reads, so RGBA input passed
            // through identity curves comes out byte for byte the same.
            rgba[4 * i] = (byte) (c >> 16);
            rgba[4 * i + 1] = (byte) (c >> 8);
            rgba[4 * i + 2] = (byte) c;
            rgba[4 * i + 3] = (byte) (c >>> 24);
        }
        output.copyFrom(rgba);
    }

    private static int clamp(int value) {
        // Keeps each channel in 0..255 so it fits its 8 bits of the ARGB int. For example, -5
        // becomes 0 and 300 becomes 255.
        return value < 0 ? 0 : Math.min(255, value);
    }
}
