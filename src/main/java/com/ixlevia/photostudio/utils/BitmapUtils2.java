package com.ixlevia.photostudio.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;

import app.core.Lib;

import logging.Logger;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Static helpers for decoding, copying, scaling and rotating bitmaps.
 */
public class BitmapUtils2 {

    /**
     * Returns the whole-number part of the smaller of the width and height ratios, and 1 unless
     * both sides exceed the request. For example, 4000x3000 into 1000x1000 gives ratios of 4 and
     * 3, so the result is 3.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight && width > reqWidth) {
            float ratio = Math.min((float) width / reqWidth, (float) height / reqHeight);
            if (ratio > 1.0f) {
                inSampleSize = (int) ratio;
            }
        }

        return inSampleSize;
    }

    /**
     * Copies the pixels into a memory-mapped temp file on external storage, frees the source, then
     * builds a new bitmap of the same size and config from the file. On any exception the argument
     * is returned as it is.
     */
    public static Bitmap reloadThroughFile(Bitmap bitmap) {
        File file = null;
        RandomAccessFile randomAccessFile = null;
        try {
            file = new File(Environment.getExternalStorageDirectory() + File.separator + "temp.tmp");
            randomAccessFile = new RandomAccessFile(file, "rw");
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            final Bitmap.Config config = bitmap.getConfig();
            FileChannel channel = randomAccessFile.getChannel();

            // rowBytes * height is exactly what copyPixelsToBuffer writes. For example, 100x50
            // ARGB_8888 has 400 row bytes, so the mapping is 20000 bytes.
            MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, bitmap.getRowBytes() * height);
            bitmap.copyPixelsToBuffer(map);
            bitmap.recycle();
            System.gc();
            BitmapPool.recycle(bitmap);
            bitmap = Bitmap.createBitmap(width, height, config);
            // The copy above moved the buffer position, so it is rewound before reading back.
            map.position(0);
            bitmap.copyPixelsFromBuffer(map);
            channel.close();
            randomAccessFile.close();
            file.delete();
        } catch (Exception e) {
            if (DebugFlags.DEBUG) {
                e.printStackTrace();
            }
        } finally {
            FileIOTools.close(randomAccessFile);
            if (file != null) {
                file.delete();
            }
        }
        return bitmap;
    }

    /**
     * Same round trip through the app cache directory. The source is recycled only if recycleSrc
     * is set, and the temp file is deleted in every case.
     */
    public static Bitmap reloadThroughCache(Bitmap bitmap, boolean recycleSrc) {
        File file = new File(FileIOTools.getCacheDir(Lib.getAppContext()), "temp.tmp");
        RandomAccessFile randomAccessFile = null;

        try {
            randomAccessFile = new RandomAccessFile(file, "rw");
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            final Bitmap.Config config = bitmap.getConfig();
            FileChannel channel = randomAccessFile.getChannel();

            MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, bitmap.getRowBytes() * height);
            bitmap.copyPixelsToBuffer(map);
            if (recycleSrc) {
                bitmap.recycle();
            }
            bitmap = Bitmap.createBitmap(width, height, config);
            map.position(0);
            bitmap.copyPixelsFromBuffer(map);
            channel.close();
            randomAccessFile.close();
        } catch (Exception e) {
            if (DebugFlags.DEBUG) {
                Logger.error(e);
            }
        } finally {
            FileIOTools.close(randomAccessFile);
            file.delete();
        }
        return bitmap;
    }

    /**
     * Returns false without copying if the sizes differ. A given pixels array is reused and must
     * hold at least width*height ints.
     */
    public static boolean copyPixels(Bitmap src, Bitmap dst, int[] pixels) {
        if (src.getWidth() != dst.getWidth() || src.getHeight() != dst.getHeight()) {
            return false;
        }

        if (pixels == null) {
            pixels = new int[src.getWidth() * src.getHeight()];
        }

        src.getPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        dst.setPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());

        return true;
    }

    /**
     * sh is a twentieth of the text size. The text is drawn in black shifted by sh as a shadow,
     * then in white on top, and the logo goes to the left of the text and higher up. The paint is
     * left white.
     */
    public static void drawLogoWithText(Canvas canvas, Bitmap bitmap, String text, Paint paint, Rect bounds,
                                        int borderWidth, int borderHeight, int canvasWidth, int canvasHeight) {
        int s = (int) paint.getTextSize();
        int sh = s / 20;
        int x = canvasWidth - bounds.width() - s + borderWidth;
        int y = canvasHeight - bitmap.getHeight() + borderHeight;
        int w = canvasWidth - bounds.width() - s;
        int x1 = w + borderWidth - bitmap.getWidth() - sh * 8;
        int y1 = y - bitmap.getHeight() + sh * 3;
        canvas.drawBitmap(bitmap, x1, y1, paint);
        paint.setColor(Color.BLACK);
        canvas.drawText(text, x + sh, y + sh, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(text, x, y, paint);
    }

    public static BitmapFactory.Options createDecodeOptionsForResource(int resId, int maxWidth, int maxHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // inScaled is false, so resource density does not rescale the bitmap.
        options.inScaled = false;
        // If either limit is 0, no bounds pass runs and sampling stays at 1.
        if (maxWidth != 0 && maxHeight != 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(Lib.getAppContext().getResources(), resId, options);
            options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
            options.inJustDecodeBounds = false;
        }
        options.inMutable = true;
        return options;
    }

    /**
     * The bounds pass reads from the stream, so the real decode needs a fresh stream.
     */
    public static BitmapFactory.Options createDecodeOptionsForStream(InputStream is, int maxWidth, int maxHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        if (maxWidth != 0 && maxHeight != 0) {
            options.inJustDecodeBounds = true;
            options.inScaled = false;
            BitmapFactory.decodeStream(is, null, options);
            options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
            options.inJustDecodeBounds = false;
        }
        options.inMutable = true;
        return options;
    }

    public static BitmapFactory.Options createDecodeOptionsForFile(String filename, int maxWidth, int maxHeight) {
        // The path is passed as the directory argument with a null file name.
        return createDecodeOptionsForAsset(filename, null, maxWidth, maxHeight);
    }

    /**
     * If either limit is 0 or no stream opens, plain mutable options with no sampling are
     * returned. An opened stream is always closed.
     */
    public static BitmapFactory.Options createDecodeOptionsForAsset(String dir, String filename, int maxWidth, int maxHeight) {
        BitmapFactory.Options options;
        if (maxWidth != 0 && maxHeight != 0) {
            InputStream is = FileIOTools.openStream(Lib.getAppContext(), dir, filename);
            if (is != null) {
                try {
                    options = createDecodeOptionsForStream(is, maxWidth, maxHeight);
                } finally {
                    FileIOTools.close(is);
                }

                return options;
            }
        }
        options = new BitmapFactory.Options();
        options.inMutable = true;
        return options;
    }

    public static int[] getPixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    /**
     * Scales bitmap so that its smaller side matches size and recycles source bitmap
     *
     * @param source Source bitmap
     * @param size   Size
     * @return Scaled bitmap
     */
    public static Bitmap scaleToFit(Bitmap source, int size) {
        return scaleToFitOptionally(source, size, true);
    }

    /**
     * Scales bitmap so that its smaller side matches size and optionally recycles source bitmap
     *
     * @param source Source bitmap
     * @param size   Size
     * @return Scaled bitmap
     */
    public static Bitmap scaleToFitOptionally(Bitmap source, int size, boolean autoRecycle) {
        // The smaller side becomes size. For example, 2000x1000 with a size of 500 gives a scale
        // of 2, so the result is 1000x500.
        float scale = Math.min(source.getWidth(), source.getHeight()) / (float) size;
        int newWidth = (int) (source.getWidth() / scale);
        int newHeight = (int) (source.getHeight() / scale);

        Bitmap bmp;
        if (newWidth > newHeight) {
            // A wider image passes size itself as its height, so rounding cannot leave it one
            // pixel short.
            bmp = Bitmap.createScaledBitmap(source, newWidth, size, true);
        } else {
            bmp = Bitmap.createScaledBitmap(source, newWidth, newHeight, true);
        }

        // createScaledBitmap can return the source itself, which must not be recycled.
        if (source != bmp && autoRecycle) {
            source.recycle();
        }

        return bmp;
    }

    /**
     * Rotates original bitmap by the angle specified
     *
     * @param bmp   Source bitmap
     * @param angle Angle in degrees
     * @return rotated bitmap
     */
    public static Bitmap rotateBitmap(Bitmap bmp, int angle) {
        if (bmp == null) {
            return null;
        }

        if (angle != 0) {
            Matrix matrix = new Matrix();
            // The rotation is about the centre. The result is sized to the rotated bounds, and the
            // source is recycled once a new bitmap replaces it.
            matrix.postRotate(angle, bmp.getWidth() / 2f, bmp.getHeight() / 2f);
            Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
            if (rotated != bmp) {
                bmp.recycle();
                bmp = rotated;
            }
        }

        return bmp;
    }

    public static void setPixels(int[] pixels, Bitmap sourceTexture) {
        // pixels must hold at least width*height ints.
        sourceTexture.setPixels(pixels, 0, sourceTexture.getWidth(), 0, 0, sourceTexture.getWidth(), sourceTexture.getHeight());
    }
}
