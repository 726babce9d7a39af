/*
 * Connects Java callers to the native psndk image library, and most public methods just pass their
 * arguments to a private native method. Three paths run in Java instead. applyFilterTimed blurs
 * effect 27 itself through blurPixels and boxBlur and hands every other effect to native code.
 * createCurves fills per-channel lookup tables. loadBitmap decodes an image from app drawables or
 * the data directory and scales it to a requested size. The only instance state is the encoder set
 * through setEncoder, which loadBitmap passes on when decoding data-directory files.
 */
package com.ixlevia.photostudio.algorithm;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixlevia.photostudio.data.Photo;
import com.ixlevia.photostudio.utils.Logger;
import com.ixlevia.photostudio.utils.DebugFlags;
import com.ixlevia.photostudio.utils.FileIOTools;

import app.core.Lib;

import java.nio.ByteBuffer;
import java.util.Locale;

import app.pack.KeyStreamCipher;

public class NDKBridge {

    /**
     * Null until setEncoder is called; loadBitmap passes it unchanged to Photo.decodeWithProgress
     * on every data-directory decode.
     */
    private KeyStreamCipher mEncoder;
    
    static {
	    // Runs when the class is first loaded, before any native method can be called. Without
	    // the library (no binary ships with this build) the class still loads; the Java methods
	    // below work and a native call throws UnsatisfiedLinkError.
	    try {
	        System.loadLibrary("psndk");
	    } catch (UnsatisfiedLinkError e) {
	        Logger.error(e);
	    }
	}

    public static Context getApplicationContext() {
        return Lib.getAppContext();
    }
    
    int applyFilterTimed(int[] inPixels, int[] outPixels, int width, int height, int effectId, float[] params, boolean checkSC, boolean isSimple) {
    	if (DebugFlags.DEBUG) {
    		System.currentTimeMillis();
    	}
    	
    	// Effect 27 never reaches native code. With an output array, the first width*height input
    	// pixels are copied there and blurred, so the input stays unchanged; without one, the
    	// input is blurred in place. The radius is params[0] rounded (2.4 gives 2), so params
    	// needs at least one entry.
    	if (effectId == BLUR_FILTER_ID) {
    		if (outPixels != null) {
    			System.arraycopy(inPixels, 0, outPixels, 0, width * height);
    		}
    		blurPixels(outPixels != null ? outPixels : inPixels, width, height, Math.round(params[0]));
    		return 0;
    	}
    	// Every other effect goes to native code, and its int result is returned unchanged.
    	return applyFilterToPixels(inPixels, outPixels, width, height, effectId, params, checkSC, isSimple);
	}

    /** Filter 27: the blur BlurAlgorithm falls back to. */
    private static final int BLUR_FILTER_ID = 27;

    /**
     * Blurs ARGB pixels in place: three box passes of the given radius, horizontal then vertical,
     * which come close to a gaussian. Each channel, alpha included, is averaged on its own, and
     * the edges repeat their last pixel.
     */
    private static void blurPixels(int[] pixels, int width, int height, int radius) {
        // A radius below 1 changes nothing, so an output array then holds a plain copy of the
        // input.
        if (radius < 1) return;
        // One scratch buffer serves all six passes: each horizontal pass writes into tmp, and the
        // vertical pass writes back into pixels, so the result ends in the caller's array.
        int[] tmp = new int[pixels.length];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, tmp, width, height, radius, true);
            boxBlur(tmp, pixels, width, height, radius, false);
        }
    }

    private static void boxBlur(int[] src, int[] dst, int width, int height, int radius, boolean horizontal) {
        // Rows and columns share one loop. A row starts at line * width and steps by 1; a column
        // starts at index line and steps by width.
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int step = horizontal ? 1 : width;
        int window = radius * 2 + 1;
        // averages are rounded, so repeated passes do not darken the image
        int half = window / 2;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * width : line;
            int a = 0, r = 0, g = 0, b = 0;
            // Seeds the running sums with the window around index 0. Indices below 0 clamp to 0,
            // so with radius 1 the sum is p0 + p0 + p1.
            for (int k = -radius; k <= radius; k++) {
                int c = src[start + Math.min(Math.max(k, 0), length - 1) * step];
                // Alpha uses the unsigned shift, so an opaque 255 stays 255 instead of turning
                // negative.
                a += c >>> 24; r += (c >> 16) & 0xFF; g += (c >> 8) & 0xFF; b += c & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                // Adding half before dividing rounds to the nearest value: with window 3, a sum of
                // 7 gives 2 and a sum of 8 gives 3.
                dst[start + i * step] = (((a + half) / window) << 24) | (((r + half) / window) << 16) | (((g + half) / window) << 8) | ((b + half) / window);
                // Slides the window one step: the pixel at i - radius leaves and the one at i +
                // radius + 1 enters, both clamped to the line, so each output costs the same work
                // at any radius. With radius 1, p0 + p0 + p1 becomes p0 + p1 + p2 for i = 1.
                int out = src[start + Math.max(i - radius, 0) * step];
                int in = src[start + Math.min(i + radius + 1, length - 1) * step];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
                g += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
                b += (in & 0xFF) - (out & 0xFF);
            }
        }
    }

	public void applyFilter(Bitmap b, Context context, int effectId, float[] params) {
	    final int wid = b.getWidth();
	    final int hei = b.getHeight();
	    applyFilterToBitmap(context, b, wid, hei, effectId, params);
	}

	public void mergeSegmentationMaskWithAlphaMask(ByteBuffer rawSegmentation, Bitmap bmpMask, int[] original, boolean invertSegmentation, int[] destRect) {
		// Debug output only reports which arguments are null and the mask size; the native call
		// gets the arguments unchanged either way.
		if (DebugFlags.DEBUG) {
			System.out.println("::::mergeSegmentationMaskWithAlphaMask...");
			System.out.println("::::rawSegmentation: " + ((rawSegmentation == null) ? "empty" : "not empty"));
			if (bmpMask == null) {
				System.out.println("::::bmpMask is null");
			} else {
				System.out.println("::::bmpMask w: " + bmpMask.getWidth() + " h: " + bmpMask.getHeight());
				System.out.println("::::length: " + bmpMask.getWidth() * bmpMask.getHeight());
			}
			System.out.println("::::original: " + ((original == null) ? "is null" : (" len: " + original.length)));
			System.out.println("::::invertSegmentation: " + invertSegmentation);
			System.out.println("::::destRect: " + ((destRect == null) ? " is null" : " is not null"));
		}
		nativeMergeSegmentationMaskWithAlphaMask(rawSegmentation, bmpMask, original, invertSegmentation, destRect);
	}
	
	public void detectBoundsBitmap(Bitmap srcBmp, int[] dstBound) {
		nativeDetectMaskBoundsBitmap(srcBmp, dstBound);
	}
	
	public void detectBoundsARGB(int[] rgbaBuff, int width, int height, int[] dstBound) {
		nativeDetectMaskBoundsARGB(rgbaBuff, width, height, dstBound);
	}
	
	public void invertPNGMask(int[] rgbaBuff, int width, int height) {
		nativeInvertPNGMask(rgbaBuff, width, height);
	}
	
	public void invertPNGMask(Bitmap srcBmp) {
		nativeInvertPNGMaskBitmap(srcBmp);
	}
	
	public void setJPEGMaskToAlphaMask(Bitmap inAlphaMask, int[] outJPEGMask, int left, int top, boolean invert) {
		nativeSetJPEGMaskToAlphaMask(inAlphaMask, outJPEGMask, left, top, invert);
	}
	
	public void setAlphaMaskToJPEGMask(Bitmap inAlphaMask, int[] outJPEGMask, boolean invert) {
		nativeSetAlphaMaskToJPEGMask(inAlphaMask, outJPEGMask, invert);
	}
	
	public void setBitmapAlpha(Bitmap inAlphaMask, int alpha) {
		nativeSetBitmapAlpha(inAlphaMask, alpha);
	}

	public void setSetSegmentation(ByteBuffer rawSegmentation, int[] original) {
		nativeSetSegmentation(rawSegmentation, original);
	}

	public void pixelsToBmpHelper(int[] pixelsTmp, byte[] pixelsBmp, int w, int h) {
		nativePixelsToBmpHelper(pixelsTmp, pixelsBmp, w, h);
	}

    public Bitmap loadBitmap(String path, int rWidth, int rHeight, boolean stretch) {
    	Bitmap result = null;
    	if (DebugFlags.DEBUG) {
    		System.out.println("::::NDKBridge.loadBitmap()...");
    		System.out.println("::::path: " + path);
    		System.out.println("::::Stretch: " + stretch);
    		System.out.println("::::w: " + rWidth);
    		System.out.println("::::h: " + rHeight);
    	}
    	// A path containing fs: is read from the data directory with its first three characters
    	// dropped, so fs:photos/a.jpg becomes the data dir followed by photos/a.jpg. Any other
    	// path names a drawable.
    	boolean isData = path.contains("fs:");
    	Context context = Lib.getAppContext();
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    	
    	int rid = 0;
    	Resources res = null;
    	String dirPath = null;
    	try {
    		if (isData) {
        		dirPath = FileIOTools.getDataDir(context) + path.substring(3);
        	} else {
        		res = context.getResources();
        		// Drops the last four characters, an extension such as .png, so frame.png is
        		// looked up as the drawable frame.
        		String fileName = path.substring(0, path.length() - 4);
        		rid = res.getIdentifier(fileName, "drawable", context.getPackageName());
        	}
        	
        	// small targets are decoded with subsampling and then scaled
            boolean smallImage = Math.abs(rWidth) < 400 && Math.abs(rHeight) < 400;
            // Both requested sides must be under 400 in absolute value; in this branch stretch is
            // ignored.
            if (smallImage) {
            	int w = rWidth;
            	int h = rHeight;
            	int ttw = 0;
            	int tth = 0;
            	int ow = 0;
            	int oh = 0;
            	
                // This pass reads only the bounds into outWidth and outHeight, without allocating
                // pixels.
                options.inJustDecodeBounds = true;
                if (isData) {
                    Photo.decodeWithProgress(dirPath, null, options, mEncoder);
                } else {
                    BitmapFactory.decodeResource(res, rid, options);
                }
            	ow = options.outWidth;
            	oh = options.outHeight;
            	
            	// decode a subsampled bitmap and scale it
                int inSampleSize = (w != 0 && h != 0) ? Math.max(ow / w, oh / h) : 1;
                // The sample size is the larger integer ratio of source to target: a 1200x800
                // source for 300x200 gives max(4, 4) = 4. BitmapFactory treats 1 or less, which a
                // negative target can produce, as no subsampling, and rounds other values down to
                // a power of two, so the decoded result is scaled afterwards.
                options.inJustDecodeBounds = false;
                options.inSampleSize = inSampleSize;
                
                if (isData) {
                    result = Photo.decodeWithProgress(dirPath, null, options, mEncoder);
                } else {
                    result = BitmapFactory.decodeResource(res, rid, options);
                }
                
                if (result == null) {
                	throw new NullPointerException("Decoding small bitmap return null");
                }
                
                int bw = result.getWidth();
                int bh = result.getHeight();
                
            	if (bw == 0 || bh == 0) {
            		throw new IllegalArgumentException("bw or bh is 0");
            	}
            	// Picks the target size from the first-pass bounds. With w = -1, height h is kept
            	// and the width follows the source aspect, so h = 200 on 1200x800 gives 300x200; h
            	// = -1 does the same for width. Any other negative h gives height oh / -h * w,
            	// with the width following the aspect. A 0 by 0 request keeps the decoded size;
            	// otherwise w by h is used exactly.
            	if (w == -1) {
            		ttw = (int) ((float) h / oh * ow);
            		tth = h;
            	} else if (h == -1) {
            		tth = (int) ((float) w / ow * oh);
            		ttw = w;
            	} else if (h < 0) {
            		tth = (int) ((float) oh / -h * w);
            		ttw = (int) (tth / (float) oh * ow);
            	} else {
            		if (w == 0 && h == 0) {
            			ttw = bw;
            			tth = bh;
            		} else {
            			ttw = w;
            			tth = h;
            		}
            	}
            	if (ttw < 0) {
            		throw new IllegalArgumentException("ttw is 0");
            	}
            	if (tth < 0) {
            		throw new IllegalArgumentException("tth is 0");
            	}
            	// Scales only when the size differs, and recycles the decoded bitmap, so only the
            	// scaled copy is returned.
            	if (bw != ttw || bh != tth) {
            		Bitmap tmp = Bitmap.createScaledBitmap(result, ttw, tth, true);
            		result.recycle();
            		result = tmp;
            	}
            } else {
                if (isData) {
                    result = Photo.decodeWithProgress(dirPath, null, options, mEncoder);
                } else {
                    result = BitmapFactory.decodeResource(res, rid, options);
                }
                if (result == null) {
                	throw new NullPointerException("Decoding big bitmap return null");
                }
                
                int w = result.getWidth();
                int h = result.getHeight();
                int ttw = w, tth = h;
                
            	// With stretch, the same -1 and negative rules apply, measured against the decoded
            	// size.
            	if (stretch) {
            		if (rWidth == -1) {
            			ttw = (int) ((float) rHeight / h * w);
            			tth = rHeight;
            		} else if (rHeight == -1) {
            			tth = (int) ((float) rWidth / w * h);
            			ttw = rWidth;
            		} else if (rHeight < 0) {
            			tth = (int) ((float) h / -rHeight * rWidth);
            			ttw = (int) (tth / (float) h * w);
            		} else {
            			ttw = rWidth;
            			tth = rHeight;
            		}
            	} else {
        			// scale to cover the requested bounds
        			float scale = Math.max(rWidth / (float) w, rHeight / (float) h);
        			// The larger ratio makes the result cover the request on both sides while
        			// keeping its aspect: 2000x1000 asked for 800x800 gives scale max(0.4, 0.8) =
        			// 0.8 and 1600x800.
        			ttw = (int) (w * scale);
        			tth = (int) (h * scale);
        			// Casting truncates, so a side meant to equal the request can come out as 799;
        			// these lines raise it back to the request.
        			tth = (tth < rHeight) ? rHeight : tth;
        			ttw = (ttw < rWidth) ? rWidth : ttw;
            	}
            	if (DebugFlags.DEBUG) {
            		System.out.println("::::original width: " + result.getWidth());
            		System.out.println("::::original height: " + result.getHeight());
            	}
            	if (ttw != w || tth != h) {
            		Bitmap tmp = Bitmap.createScaledBitmap(result, ttw, tth, true);
            		result.recycle();
            		result = tmp;
            	}
            	if (DebugFlags.DEBUG) {
            		System.out.println(String.format(Locale.ENGLISH, "::::return bitmap, w: %d h: %d", result.getWidth(), result.getHeight()));
            	}
            }
            return result;
        } catch (OutOfMemoryError e) {
        	if (DebugFlags.DEBUG) {
        		System.out.println("::::OOM Error: " + e);
        	}
			
        	Logger.error(e);
        }
        catch (Exception e) {
        	if (DebugFlags.DEBUG) {
        		System.out.println("::::Error: " + e);
        	}
        	// Any other failure, including the null-decode and size exceptions thrown above, logs
        	// the request and storage settings; the method then returns null, which callers must
        	// handle.
        	Logger.logInt("w", rWidth);
        	Logger.logInt("h", rHeight);
        	Logger.logBoolean("stretch", stretch);
        	Logger.logPair("path", path);
        	// The data-dir lookup has its own catch, so a failure here cannot escape the handler.
        	try {
        		Logger.logPair("dir", FileIOTools.getDataDirSafe(context));
        	} catch (Exception ee) {
        		Logger.logPair("dir_err", ee.toString());
        	}
        	Logger.logInt("save_on_sd_card", Lib.getMessenger().getInt("SAVE_ON_SDCARD2"));
        	Logger.error(e);
        }
        return null;
    }
  
    /**
     * Implemented in the library loaded by the static block; most public wrappers forward to these
     * with no checks of their own.
     */
    private native void applyFilterToBitmap(Context context, Bitmap bitmap, int width, int height, int effectId, float[] params);
    private native void nativeCreatePalette(int[] pixels, int w, int h, int colorCount);
    private native int applyFilterToPixels(int[] inPixels, int[] outPixels, int width, int height, int effectId, float[] params, boolean checkSC, boolean isSimple);
    private native int applyFilterWithCookies(int[] inPixels, int[] outPixels, int width, int height, int effectId, Object cookies, boolean checkSC);
    private native void nativeMergeSegmentationMaskWithAlphaMask(ByteBuffer rawSegmentation, Bitmap bmpMask, int[] original, boolean invertSegmentation, int[] destRect);
    private native void nativeDetectMaskBoundsBitmap(Bitmap srcBmp, int[] dstBound);
    private native void nativeDetectMaskBoundsARGB(int[] rgbaBuff, int width, int height, int[] dstBound);
    private native void nativeInvertPNGMask(int[] rgbaBuff, int width, int height);
    private native void nativeInvertPNGMaskBitmap(Bitmap srcBmp);
    private native void nativeSetJPEGMaskToAlphaMask(Bitmap inAlphaMask, int[] outJPEGMask, int left, int top, boolean invert);
    private native void nativeSetAlphaMaskToJPEGMask(Bitmap inAlphaMask, int[] outJPEGMask, boolean invert);
    private native void nativeSetBitmapAlpha(Bitmap inAlphaMask, int alpha);
    private native void nativeSetSegmentation(ByteBuffer rawSegmentation, int[] original);
    
    private native void nativePixelsToBmpHelper(int[] pixelsTmp, byte[] pixelsBmp, int w, int h);
    private native String nativeGetKey(int drawableId);
    private native String nativeGetKeyOld(int drawableId);
    private native String nativeGetKeyBySKU(String sku);
    private native int nativeEncodeBuff(byte[] input, byte[] output, int offset, int streamOffset, int left);
    private native byte nativeEncodeByte(byte input, byte[] keyStream, int offset);

    /**
     * Fills the 256-entry lookup tables r, g and b of colour filter filterId (ids as in
     * FilterFactory; gray filters map luminance, colour filters each channel). p0..p2 shift the
     * red, green and blue outputs; p3..p5 scale their contrast in percent around mid-grey (0 =
     * unchanged). Filter 0 is the identity.
     */
    public void createCurves(int[] r, int[] g, int[] b, int filterId, int p0, int p1, int p2, int p3, int p4, int p5) {
        // per channel: contrast, brightness offset
        float cr = 1f, cg = 1f, cb = 1f;
        float or = 0f, og = 0f, ob = 0f;
        boolean invert = false;
        // Each case sets contrast c and offset o per channel, and the loop maps v to (v - 128) * c
        // + 128 + o. Ids 5, 6 and 9 fall to the default branch.
        switch (filterId) {
            case 0:
            case 1:     // grayscale: the gray path already maps to luminance
                break;
            case 2:     // sepia
                cr = 1.07f; or = 20f; cg = 0.95f; og = 8f; cb = 0.75f; ob = -5f;
                break;
            case 3:
                // Inversion flips the input before the curve is applied, so v = 0 is read as 255.
                invert = true;
                break;
            case 4:     // warm
                or = 20f; og = 6f; ob = -20f;
                break;
            case 7:     // 1890th: faded sepia
                cr = 0.85f; or = 45f; cg = 0.8f; og = 30f; cb = 0.65f; ob = 15f;
                break;
            case 8:     // gray mood: low contrast
                cr = cg = cb = 0.75f; or = og = ob = 20f;
                break;
            case 10:    // ocean
                cr = 0.8f; cg = 0.95f; cb = 1.1f; ob = 20f;
                break;
            default:
                // Id 361 has hue 0: red gets +30, and green and blue get 30 * cos(±120°) = -15
                // each.
                if (filterId >= 361 && filterId <= 370) {
                    // tinted monotones, hue steps of 36 degrees
                    double hue = Math.toRadians((filterId - 361) * 36);
                    or = (float) (30 * Math.cos(hue));
                    og = (float) (30 * Math.cos(hue - 2 * Math.PI / 3));
                    ob = (float) (30 * Math.cos(hue + 2 * Math.PI / 3));
                } else {
                    // other ids: a contrast between 0.85 and 1.25 and a tint of up to +-20 per
                    // channel, both fixed by the id
                    cr = cg = cb = 0.85f + (filterId * 37 % 41) / 100f;
                    // For id 100: 3700 % 41 = 10 gives contrast 0.95, and 1300 % 41 = 29, 2900 %
                    // 41 = 30 and 5300 % 41 = 11 give offsets 9, 10 and -9.
                    or = (filterId * 13 % 41) - 20;
                    og = (filterId * 29 % 41) - 20;
                    ob = (filterId * 53 % 41) - 20;
                }
                break;
        }
        // The caller's parameters apply on top of every filter, 0 included. For example, p3 = 50
        // raises red contrast by half, and p3 = -100 flattens red to 128 + or.
        cr *= 1f + p3 / 100f;
        cg *= 1f + p4 / 100f;
        cb *= 1f + p5 / 100f;
        or += p0;
        og += p1;
        ob += p2;
        // Each table needs at least 256 entries. For sepia at v = 200, red is 72 * 1.07 + 128 + 20
        // = 225.04, stored as 225, and blue is 72 * 0.75 + 128 - 5 = 177.
        for (int v = 0; v < 256; v++) {
            int in = invert ? 255 - v : v;
            r[v] = clampCurve((in - 128) * cr + 128 + or);
            g[v] = clampCurve((in - 128) * cg + 128 + og);
            b[v] = clampCurve((in - 128) * cb + 128 + ob);
        }
    }

    private static int clampCurve(float value) {
        // Rounds half up, then clamps to 0..255, so 255.6 becomes 255 and -0.4 becomes 0.
        return Math.max(0, Math.min(255, Math.round(value)));
    }

    public void createPalette(int[] pixels, int w, int h, int colorCount) {
        nativeCreatePalette(pixels, w, h, colorCount);
    }

    public int applyFilter(int[] inPixels, int[] outPixels, int width, int height, int effectId, Object cookies, boolean checkSC) {
        return applyFilterWithCookies(inPixels, outPixels, width, height, effectId, cookies, checkSC);
    }

    public String getKey(int drawableId) {
        return nativeGetKey(drawableId);
    }
    public String getKey(String sku) {
        return nativeGetKeyBySKU(sku);
    }

    public String getKeyOld(int drawableId) {
        return nativeGetKeyOld(drawableId);
    }

    public int encodeBuff(byte[] input, byte[] keyStream, int streamOffset, int offset, int left) {
        return nativeEncodeBuff(input, keyStream, streamOffset, offset, left);
    }

    public byte encodeByte(byte input, byte[] keyStream, int offset) {
        return nativeEncodeByte(input, keyStream, offset);
    }

    public void setEncoder(KeyStreamCipher encoder) {
        // Stores the reference; loadBitmap reads this field on each data-directory decode, so a
        // change applies to later decodes.
        mEncoder = encoder;
    }
}
