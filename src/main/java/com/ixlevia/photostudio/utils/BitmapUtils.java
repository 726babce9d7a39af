/*
 * Decodes bitmaps from app resources, assets, content URIs or files and resizes them, mostly in
 * two passes. A bounds-only decode fills Options.outWidth and outHeight, a power-of-two
 * inSampleSize is chosen from them, and a second decode with fresh Options produces pixels that
 * createScaledBitmap then brings to the exact target size. PhotoPath sources go through
 * Photo.decodeWithProgress, which receives the optional KeyStreamCipher; a null or empty path
 * falls back to the resource id packId. Bitmaps replaced by a rescale are handed to
 * BitmapPool.recycle, and several results pass through BitmapPool.release. Further helpers copy
 * pixels, round-trip pixels through a memory-mapped temp file, draw a logo with shadowed text, and
 * rotate.
 */
package com.ixlevia.photostudio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;

import com.ixlevia.photostudio.data.Photo;
import com.ixlevia.photostudio.data.PhotoPath;
import app.core.Lib;
import app.pack.KeyStreamCipher;
import app.pack.KeyedInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Decodes bitmaps from app resources, assets, content URIs or files, optionally through a
 * KeyStreamCipher, and scales them to requested sizes.
 * <p>
 * Static helpers for decoding, copying, scaling and rotating bitmaps.
 */
public class BitmapUtils {

    /**
     * Returns the largest power of two that keeps both sampled sides at least minSideLength, so
     * the shorter side never drops below the limit. A limit of 0 disables subsampling, and an
     * image no larger than the limit gets 1. Example: 4000x3000 with minSideLength 1000 has halves
     * 2000 and 1500. At 1 both pass; at 2 the height half 750 fails, so the result is 2 and the
     * decode is 2000x1500.
     */
    private static int computeSampleSize(Options options, int minSideLength) {
        if (minSideLength == 0)
            return 1;

        int sampleSize = 1;
        int h = options.outHeight;
        int w = options.outWidth;
        if (h > minSideLength || w > minSideLength) {
            int halfH = h / 2, halfW = w / 2;
            while ((halfH/ sampleSize) >= minSideLength && (halfW/ sampleSize) >= minSideLength)
                sampleSize *= 2;
        }

        return sampleSize;
    }

    /**
     * Works like computeSampleSize but with separate width and height targets: doubling stops as
     * soon as either halved side would fall below its target. Example: 4000x3000 into 1080x720 has
     * halves 2000 and 1500. At 1 both pass; at 2 the width half 1000 is below 1080, so 2 is
     * returned and the 2000x1500 decode still covers the target.
     */
    private static int computeSampleSizeFit(Options options, int w, int h) {
        int sampleSize = 1;
        int srcHeight = options.outHeight;
        int srcWidth = options.outWidth;
        if (srcHeight > h || srcWidth > w) {
            int halfHeight = srcHeight / 2;
            int halfWidth = srcWidth / 2;
            while ((halfHeight / sampleSize) >= h && (halfWidth / sampleSize) >= w)
                sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * A positive packId decodes that resource and ignores the other arguments. Otherwise the first
     * stream that opens wins, in the order asset path, content URI, then plain file. Each failed
     * open is logged and the next source is tried, and the method returns null when nothing
     * decodes.
     */
    public static Bitmap loadStreamBitmap(Context ctx, String photoPath, Uri originalPhotoUri, int packId, KeyStreamCipher keyStreamCipher) {
        InputStream in = null;
        Bitmap res = null;

        if (packId > 0) {
            res = BitmapFactory.decodeResource(ctx.getResources(), packId);
        } else {
            if(photoPath.startsWith("file:///android_asset/")) {
                String id = photoPath.substring("file:///android_asset/".length());
                try {
                    in = ctx.getAssets().open(id);
                } catch (Exception e) {
                    logging.Logger.log(e);
                }
            }

            // The content URI is consulted only when no asset stream opened and the URI string is
            // non-empty.
            if (in == null && originalPhotoUri != null && !originalPhotoUri.toString().isEmpty()) {
                try {
                    in = ctx.getContentResolver().openInputStream(originalPhotoUri);
                } catch (Exception e) {
                    logging.Logger.log(e);
                }
            }

            FileInputStream fis = null;
            if (in == null) {
                try {
                    // Only this branch uses the cipher: the file stream is wrapped in a
                    // KeyedInputStream when a cipher is given and is read raw otherwise.
                    fis = new FileInputStream(photoPath);
                    in = keyStreamCipher == null ? fis : new KeyedInputStream(fis, keyStreamCipher);
                } catch (Exception e) {
                    logging.Logger.log(e);
                }
            }

            try {
                res = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                logging.Logger.log(e);
            } finally {
                // Both streams are closed because in may be the KeyedInputStream wrapping fis, or
                // a different stream entirely while fis stays null.
                FileIOTools.close(in);
                FileIOTools.close(fis);
            }
        }

        return res;
    }

    /**
     * Reads bounds only, with no cipher, and returns {width, height} as readImageBounds reports
     * them.
     */
    public static int[] getImageSize(PhotoPath photoPath, int packId) {
        return readImageBounds(photoPath, packId, null);
    }

    /**
     * Gives the size getScaledBounds computes for an unciphered source, with the larger side set
     * to maxSideLength.
     */
    public static int[] getScaledImageSize(PhotoPath photoPath, int packId, int maxSideLength) {
        return getScaledBounds(photoPath, null, packId, maxSideLength);
    }

    /**
     * Bounds only: inJustDecodeBounds fills outWidth and outHeight without allocating pixels, and
     * inScaled off keeps resource sizes free of density scaling. A null or empty path selects the
     * resource packId.
     */
    public static int[] readImageBounds(PhotoPath photoPath, int packId, KeyStreamCipher keyStreamCipher) {
        Options options = new Options();
        options.inJustDecodeBounds = true;
        options.inScaled = false;
        if (photoPath == null || photoPath.isEmpty()) {
            BitmapFactory.decodeResource(Lib.getAppContext().getResources(), packId, options);
        } else {
            Photo.decodeWithProgress(photoPath.getPath(), photoPath.getUri(), options, keyStreamCipher);
        }

       return new int[] {options.outWidth, options.outHeight};
    }

    /**
     * Computes a sampled-then-scaled size without decoding pixels. The sample size comes first,
     * then a float scale sets the larger side to exactly maxSideLength, which also enlarges images
     * smaller than the limit. Example: 4000x3000 with 1000 samples by 2 to 2000x1500, and scale
     * 2.0 gives 1000x750. 500x400 samples by 1, and scale 0.5 gives 1000x800.
     */
    public static int[] getScaledBounds(PhotoPath photoPath, KeyStreamCipher keyStreamCipher, int packId, int maxSideLength) {
        Options options = new Options();
        options.inJustDecodeBounds = true;
        options.inScaled = false;
        if (photoPath == null || photoPath.isEmpty()) {
            BitmapFactory.decodeResource(Lib.getAppContext().getResources(), packId, options);
        } else {
            Photo.decodeWithProgress(photoPath.getPath(), photoPath.getUri(), options, keyStreamCipher);
        }

        int inSampleSize = BitmapUtils.computeSampleSize(options, maxSideLength);
        int w = options.outWidth / inSampleSize;
        int h = options.outHeight / inSampleSize;
        float scale = (float) Math.max(w, h) / maxSideLength;
        w = (int) ((float) w / scale);
        h = (int) ((float) h / scale);
        return new int[] {w, h};
    }

    /*
     * original photo
     */

    /**
     * Load original bitmap without scaling
     * @return bitmap
     */
    public static Bitmap loadBitmap(PhotoPath photoPath) {
        // maxSideLength 0 makes computeSampleSize return 1 and leaves decodeSampled's scale at 1,
        // so the bitmap comes back at full resolution.
        return decodeSampled(photoPath, null, 0);
    }

    public static Bitmap loadBitmap(PhotoPath photoPath, int maxSideLength) {
        return decodeSampled(photoPath, null, maxSideLength);
    }

    /**
     * Uses no reuse bitmap and no cipher; decodeScaledBitmap holds the sizing rules.
     */
    public static Bitmap loadScaledBitmap(PhotoPath photoPath, int packId, int w, int h, boolean fitToSize) {
        return loadScaledBitmapReusing(photoPath, packId, w, h, fitToSize, null);
    }

    /**
     * Loads bitmap scaled to fit the certain size. Reuses inputBitmap if it isn't null.
     * @param inputBitmap could be null.
     */
    public static Bitmap loadScaledBitmapReusing(PhotoPath photoPath, int packId, int w, int h, boolean fitToSize, Bitmap inputBitmap) {
        return decodeScaledBitmap(photoPath, packId, w, h, fitToSize, inputBitmap, null);
    }

    /**
     * Decodes at a sample size that still covers w by h, then fitBitmapToSize scales the result to
     * exactly w by h or to cover them, depending on fitToSize. The source is the resource packId
     * when photoPath is null or empty, and otherwise the PhotoPath file or URI. Returns null when
     * decoding yields nothing.
     */
    public static Bitmap decodeScaledBitmap(PhotoPath photoPath, int packId, int w, int h, boolean fitToSize, Bitmap inputBitmap, KeyStreamCipher keyStreamCipher) {
        Options options = new Options();
        Bitmap res = null;

        // The first pass only fills outWidth and outHeight; the path and URI are kept for the
        // later passes.
        options.inJustDecodeBounds = true;
        String photoFullPath = null;
        String originalPhotoUri = null;
        if (photoPath == null || photoPath.isEmpty()) {
            BitmapFactory.decodeResource(Lib.getAppContext().getResources(), packId, options);
        } else {
            photoFullPath = photoPath.getPath();
            originalPhotoUri = photoPath.getUri();
            Photo.decodeWithProgress(photoFullPath, originalPhotoUri, options, keyStreamCipher);
        }

        int inSampleSize = BitmapUtils.computeSampleSizeFit(options, w, h);

        // A new Options drops inJustDecodeBounds from the first pass; otherwise the second decode
        // would again return no pixels.
        options = new Options();
        options.inSampleSize = inSampleSize;
        options.inPreferredConfig = Config.ARGB_8888;
        // inBitmap asks the decoder to write into inputBitmap's memory instead of allocating, and
        // inMutable gives a mutable result.
        options.inBitmap = inputBitmap;
        options.inMutable = true;
        options.inScaled = false;

        try {
            if (photoPath == null || photoPath.isEmpty()) {
                res = BitmapFactory.decodeResource(Lib.getAppContext().getResources(), packId, options);
            } else {
                res = Photo.decodeWithProgress(photoFullPath, originalPhotoUri, options, keyStreamCipher);
            }
            // A null result while reusing is handled like the IllegalArgumentException the decoder
            // throws when inBitmap is unsuitable, so both cases reach the retry below. An
            // exception from the retry itself propagates to the caller.
            if (inputBitmap != null && res == null) {
                throw new IllegalArgumentException();
            }
        } catch (IllegalArgumentException e1) {
            // the input bitmap could not be reused, decode into a new one
            options.inBitmap = null;
            if (photoPath == null || photoPath.isEmpty()) {
                res = BitmapFactory.decodeResource(Lib.getAppContext().getResources(), packId, options);
            } else {
                res = Photo.decodeWithProgress(photoFullPath, originalPhotoUri, options, keyStreamCipher);
            }
        }
        if (res != null) {
            // The last argument only marks, in the error log, whether a reuse bitmap was passed.
            res = fitBitmapToSize(res, w, h, fitToSize, photoPath, inputBitmap != null);
        }
        return res;
    }

    public static Bitmap loadFittedBitmap(PhotoPath photoPath, int packId, int maxSideLength, Bitmap inputBitmap) {
        // Full-image variant of decodeRegion with no cipher and no region.
        return decodeRegion(photoPath, packId, maxSideLength, inputBitmap, null, null);
    }

    public static Bitmap loadFittedBitmap(PhotoPath photoPath, int packId, int maxSideLength, Bitmap inputBitmap, KeyStreamCipher keyStreamCipher) {
        return decodeRegion(photoPath, packId, maxSideLength, inputBitmap, keyStreamCipher, null);
    }

    /** The region's part of the bitmap; a null region or bitmap gives the bitmap back. */
    private static Bitmap cropToRegion(Bitmap res, RectF region) {
        if (region == null || res == null) {
            return res;
        }
        // Maps the normalized region to pixels by multiplying and truncating each edge. Example:
        // region left 0.25, top 0, right 0.75, bottom 0.5 on an 800x600 bitmap gives x 200, y 0,
        // width 400, height 300.
        return Bitmap.createBitmap(res, (int)(region.left * res.getWidth()), (int)(region.top * res.getHeight()), (int)(region.width() * res.getWidth()), (int)(region.height() * res.getHeight()));
    }

    /**
     * Loads a region of bitmap scaled to fit the certain size. Reuse inputBitmap if it isn't null.
     * @param inputBitmap could be null.
     * @param region the normalized rectangle to apply loading area bound to. Range is [0;1]
     */
    public static Bitmap decodeRegion(PhotoPath photoPath, int packId, int maxSideLength, Bitmap inputBitmap, KeyStreamCipher keyStreamCipher, RectF region) {
        Options options = new Options();
        Bitmap res = null;

        options.inJustDecodeBounds = true;
        String photoFullPath = null;
        String originalPhotoUri = null;
        // Unlike decodeScaledBitmap, only a null photoPath selects the resource, so an empty
        // non-null PhotoPath still goes to Photo.decodeWithProgress.
        if (photoPath != null) {
            photoFullPath = photoPath.getPath();
            originalPhotoUri = photoPath.getUri();
            Photo.decodeWithProgress(photoFullPath, originalPhotoUri, options, keyStreamCipher);
        }

        // For the resource case no bounds pass runs, so outWidth and outHeight stay 0 and the
        // sample size is 1. The resource is therefore decoded whole before the final rescale.
        int inSampleSize = BitmapUtils.computeSampleSize(options, maxSideLength);
        options = new Options();
        options.inSampleSize = inSampleSize;
        options.inPreferredConfig = Config.ARGB_8888;
        options.inMutable = true;
        options.inScaled = false;

        if (inputBitmap != null) {
            options.inBitmap = inputBitmap;
        }

        try {
            if (photoPath != null) {
                res = Photo.decodeWithProgress(photoFullPath, originalPhotoUri, options, keyStreamCipher);
            } else {
                res = BitmapFactory.decodeResource(Lib.getAppContext().getResources(), packId, options);
            }
            // Cropping happens before the null check, and cropToRegion returns null unchanged, so
            // a null decode with a reuse bitmap still throws into the retry.
            res = cropToRegion(res, region);
            if (inputBitmap != null && res == null) {
                throw new IllegalArgumentException();
            }
        } catch (IllegalArgumentException e1) {
            // The retry decodes without the reuse bitmap and applies the region again.
            options.inBitmap = null;
            if (photoPath != null) {
                res = Photo.decodeWithProgress(photoFullPath, originalPhotoUri, options, keyStreamCipher);
            } else {
                res = BitmapFactory.decodeResource(Lib.getAppContext().getResources(), packId, options);
            }
            res = cropToRegion(res, region);
        }
        if (res != null) {
            // The decoded bitmap is passed to BitmapPool.release first. If it is then rescaled, it
            // is also passed to BitmapPool.recycle and the scaled copy is returned instead.
            BitmapPool.release(res);
            int w = res.getWidth();
            int h = res.getHeight();
            // Sets the larger side of the cropped bitmap to maxSideLength, up or down. Example: a
            // 400x300 crop with maxSideLength 200 has scale 2.0 and becomes 200x150.
            float scale = (float) Math.max(w, h) / maxSideLength;
            w = (int) ((float) w / scale);
            h = (int) ((float) h / scale);

            // An OutOfMemoryError while scaling is swallowed, and the unscaled bitmap is returned.
            try {
                if (res.getWidth() != w || res.getHeight() != h) {
                    Bitmap out = Bitmap.createScaledBitmap(res, w, h, true);
                    BitmapPool.recycle(res);
                    res = out;
                }
            } catch (OutOfMemoryError e) {
            }
        }
        return res;
    }

    /**
     * Runs three decode passes: bounds of the full image, bounds again with the chosen
     * inSampleSize to learn the decoder's actual sampled size, then the pixel decode. A
     * createScaledBitmap follows for the leftover factor. photoPath must not be null here, and a
     * cipher, if given, goes to every pass.
     */
    public static Bitmap decodeSampled(PhotoPath photoPath, KeyStreamCipher keyStreamCipher, int maxSideLength) {
        Options options = new Options();
        options.inJustDecodeBounds = true;
        Bitmap resultBitmap;

        String photoFullPath = photoPath.getPath();
        String originalPhotoUri = photoPath.getUri();

        Photo.decodeWithProgress(photoFullPath, originalPhotoUri, options, keyStreamCipher);

        float scale = 1f;

        // computeSampleSize keeps the shorter side at or above the limit, which for long narrow
        // images can leave the longer side far above it; the steps below sample further.
        int inSampleSize = BitmapUtils.computeSampleSize(options, maxSideLength);
        options = new Options();
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = true;
        Photo.decodeWithProgress(photoFullPath, originalPhotoUri, options, keyStreamCipher);

        // With maxSideLength 0 the scale stays 1 and the sampled decode is returned at full size.
        if (maxSideLength != 0) {
            scale = (float) Math.max(options.outWidth, options.outHeight) / maxSideLength;
        }

        options = new Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inMutable = true;
        // Moves part of the leftover scale into inSampleSize so the decoder drops those pixels
        // instead of createScaledBitmap. Example: 8000x1000 with limit 500 samples by 2 to
        // 4000x500, leaving scale 8. The loop stops at 4 because 8 is not below 8, so inSampleSize
        // becomes 8, the decode is 1000x125, and the remaining scale 2 yields 500x62. A leftover
        // of exactly 2 stays in scale.
        if (scale >= 2) {
            // largest power of two below the remaining scale
            int isConsumed = 1;

            while (isConsumed * 2 < scale) {
                isConsumed *= 2;
            }

            options.inSampleSize = inSampleSize * isConsumed;
            scale /= isConsumed;
        } else {
            options.inSampleSize = inSampleSize;
        }

        resultBitmap = Photo.decodeWithProgress(photoFullPath, originalPhotoUri, options, keyStreamCipher);

        if (resultBitmap != null) {
            // Uses the same release-then-recycle handoff as decodeRegion.
            BitmapPool.release(resultBitmap);
            int w = resultBitmap.getWidth();
            int h = resultBitmap.getHeight();
            w = (int) ((float) w / scale);
            h = (int) ((float) h / scale);

            // A generic Exception from scaling is logged and an OutOfMemoryError is ignored;
            // either way the unscaled decode is returned.
            try {
                if (resultBitmap.getWidth() != w || resultBitmap.getHeight() != h) {
                    Bitmap out = Bitmap.createScaledBitmap(resultBitmap, w, h, true);
                    BitmapPool.recycle(resultBitmap);
                    resultBitmap = out;
                }
            } catch (Exception e) {
                logging.Logger.log(e);
            } catch (OutOfMemoryError e) {
            }
        }

        return resultBitmap;
    }

    /**
     * Sets the larger side to maxSideLength, enlarging or shrinking, and keeps the aspect ratio
     * through one shared float factor. The source is never recycled. It comes back unchanged when
     * the size already matches or scaling runs out of memory. Example: 300x200 with 600 gives
     * 600x400.
     */
    public static Bitmap scaleBitmap(Bitmap sbmp, int maxSideLength) {
        if (sbmp == null)
            return null;

        int h = sbmp.getHeight();
        int w = sbmp.getWidth();
        float scale = (float) Math.max(w, h) / maxSideLength;
        w = (int) ((float) w / scale);
        h = (int) ((float) h / scale);

        try {
            if (sbmp.getWidth() != w || sbmp.getHeight() != h) {
                return Bitmap.createScaledBitmap(sbmp, w, h, true);
            }
        } catch (OutOfMemoryError e) {
        }
        return sbmp;
    }

    /**
     * With fitToSize each axis gets its own factor, stretching the image to w by h. Otherwise the
     * smaller factor is used for both axes, so the image covers the target and one side
     * overshoots. Example: 2000x1500 into 1000x1000 gives 1000x1000 stretched, or 1333x1000
     * covering.
     */
    public static Bitmap fitBitmapToSize(Bitmap bitmap, int w, int h, boolean fitToSize, PhotoPath photoPath, boolean isExceptionThrown) {
        float k_w = (float) bitmap.getWidth() / w;
        float k_h = (float) bitmap.getHeight() / h;
        int sw, sh;
        if (fitToSize) {
            sw = (int) ((float) bitmap.getWidth() / k_w);
            sh = (int) ((float) bitmap.getHeight() / k_h);
        } else {
            float k = Math.min(k_w, k_h);
            sw = (int) ((float) bitmap.getWidth() / k);
            sh = (int) ((float) bitmap.getHeight() / k);
        }
        // Float truncation can land one pixel short, as 999 for 1000; raising each side to its
        // target guarantees at least w by h.
        if (sw < w) {
            sw = w;
        }
        if (sh < h) {
            sh = h;
        }
        try {
            if (bitmap.getWidth() != sw || bitmap.getHeight() != sh) {
                Bitmap tmp = Bitmap.createScaledBitmap(bitmap, sw, sh, true);
                // The old bitmap goes to BitmapPool.recycle and the new one to BitmapPool.release,
                // matching the handoff in decodeRegion and decodeSampled.
                BitmapPool.recycle(bitmap);
                bitmap = tmp;
                BitmapPool.release(bitmap);
            }
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from createScaledBitmap is logged with the sizes and the
            // source, and the unscaled bitmap is returned.
            Logger.logInt("bw", sw);
            Logger.logInt("bh", sh);
            Logger.logInt("w", w);
            Logger.logInt("h", h);
            if (photoPath != null)
                Logger.logPair("path", photoPath.toString());
            Logger.logBoolean("fitToSize", fitToSize);
            Logger.logBoolean("src is set", isExceptionThrown);
            Logger.error(e);
        } catch (OutOfMemoryError e) {
        }
        return bitmap;
    }

    /**
     * Unlike computeSampleSize, the result is the truncated smaller ratio and need not be a power
     * of two. It stays 1 unless both sides exceed the request. Example: 4000x3000 for 1000x1000
     * has ratios 4 and 3, giving 3. 4000x800 for 1000x1000 gives 1 because the height does not
     * exceed the request.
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
     * Moves the pixels out to a memory-mapped file on external storage, recycles the original, and
     * copies them into a new bitmap of the same size and config, which is returned. The caller's
     * old reference must not be used afterwards. On an exception the method returns whatever
     * bitmap held at that point, which is the original until createBitmap succeeds.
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

            // rowBytes times height is the full pixel buffer size, and mapping in READ_WRITE mode
            // grows the file to that length.
            MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, bitmap.getRowBytes() * height);
            bitmap.copyPixelsToBuffer(map);
            bitmap.recycle();
            System.gc();
            BitmapPool.recycle(bitmap);
            bitmap = Bitmap.createBitmap(width, height, config);
            // copyPixelsToBuffer advanced the buffer position past the data, so the buffer is
            // rewound before reading back.
            map.position(0);
            bitmap.copyPixelsFromBuffer(map);
            channel.close();
            randomAccessFile.close();
            // The file is deleted here and again in finally, so the temp file is removed on both
            // success and failure.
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
     * Makes the same round trip through a temp file, this time in the app cache directory. The
     * source is recycled only when recycleSrc is true; otherwise the caller keeps the source and
     * gets an independent copy. On an exception before createBitmap succeeds, the source is
     * returned.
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
                logging.Logger.error(e);
            }
        } finally {
            FileIOTools.close(randomAccessFile);
            // Runs in finally, so the temp file is removed on every path.
            file.delete();
        }
        return bitmap;
    }

    /**
     * Returns false without touching dst when the sizes differ. A caller-supplied pixels array is
     * reused and must hold at least width times height ints; null allocates one. Rows are packed
     * with a stride equal to the width.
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
     * Places the text near the bottom-right and the logo to its left, using sh, one twentieth of
     * the text size, as the spacing unit. The text is drawn twice, black offset by sh down and
     * right and then white on top, giving a drop shadow; paint is left white afterwards. Example:
     * text size 40 gives sh 2, a 2-pixel shadow, and a logo ending 16 pixels left of the text.
     */
    public static void drawLogoWithText(Canvas canvas, Bitmap bitmap, String text, Paint paint, Rect bounds,
                                        int borderWidth, int borderHeight, int canvasWidth, int canvasHeight) {
        int s = (int) paint.getTextSize();
        int sh = s / 20;
        int x = canvasWidth - bounds.width() - s + borderWidth;
        // The baseline sits one logo height above the bottom edge, shifted by borderHeight. The
        // logo's top is a further logo height up, less 3*sh, so the logo's bottom reaches 3*sh
        // below the baseline.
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

    /**
     * With both limits non-zero, a bounds-only decode sizes inSampleSize through
     * calculateInSampleSize. inJustDecodeBounds is then cleared so the options are ready for a
     * real decode. With either limit 0 the sample size stays at its default, and inScaled off
     * skips density scaling either way.
     */
    public static BitmapFactory.Options createDecodeOptionsForResource(int resId, int maxWidth, int maxHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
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
     * The bounds pass reads from is, so the pixel decode needs a fresh or reset stream; inScaled
     * is turned off only in the sized branch.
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
        // Passes filename in the dir slot with a null filename.
        return createDecodeOptionsForAsset(filename, null, maxWidth, maxHeight);
    }

    /**
     * Opens its own stream for the bounds pass and closes it, so the returned options carry
     * inSampleSize and the measured size but no stream. If either limit is 0 or the stream does
     * not open, plain mutable options with default sampling come back.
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

    /**
     * Returns a packed row-major copy with a stride equal to the width, holding width times height
     * entries.
     */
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
        // The shorter side is scaled to size. Example: 1200x800 with size 400 has scale 2 and
        // gives 600x400, while 800x1200 gives 400x600.
        float scale = Math.min(source.getWidth(), source.getHeight()) / (float) size;
        int newWidth = (int) (source.getWidth() / scale);
        int newHeight = (int) (source.getHeight() / scale);

        Bitmap bmp;
        // For landscape results the height is set to size directly, since the float division can
        // truncate to one pixel less.
        if (newWidth > newHeight) {
            bmp = Bitmap.createScaledBitmap(source, newWidth, size, true);
        } else {
            bmp = Bitmap.createScaledBitmap(source, newWidth, newHeight, true);
        }

        // createScaledBitmap can return the source itself when no resize is needed, so the source
        // is recycled only when a new bitmap came back.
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

        // An angle of 0 returns the input untouched, and a null bitmap gives null.
        if (angle != 0) {
            Matrix matrix = new Matrix();
            // Rotates about the centre. createBitmap sizes the result to the rotated bounds, so
            // angles other than multiples of 90 give a larger bitmap. Filtering is off, so pixels
            // are sampled without smoothing.
            matrix.postRotate(angle, bmp.getWidth() / 2f, bmp.getHeight() / 2f);
            Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
            // The source is recycled once a new bitmap exists, so callers must not use their old
            // reference.
            if (rotated != bmp) {
                bmp.recycle();
                bmp = rotated;
            }
        }

        return bmp;
    }

    public static void setPixels(int[] pixels, Bitmap sourceTexture) {
        // pixels must hold at least width times height entries laid out row by row, with a stride
        // equal to the width.
        sourceTexture.setPixels(pixels, 0, sourceTexture.getWidth(), 0, 0, sourceTexture.getWidth(), sourceTexture.getHeight());
    }
}
