/*
 * Resizes an ARGB pixel array to newWidth x newHeight through a temporary bitmap and hands the
 * result to the listener. When the size already matches, run passes the pixels on unchanged. On
 * any failure it frees the bitmaps and reports the error instead.
 */
package app.talletor;

import android.graphics.Bitmap;

import com.ixlevia.photostudio.data.Photo;
import com.ixlevia.photostudio.utils.BitmapPool;
import com.ixlevia.photostudio.utils.DebugFlags;

public class ScaleTask extends BitmapTask {
	private int newWidth;
	private int newHeight;
	private Photo cookie;

	public ScaleTask(int[] pixels, Photo cookie, TaskListener listener, int width, int height, int newWidth, int newHeight) {
		super(pixels, listener, width, height);
		this.newWidth = newWidth;
		this.newHeight = newHeight;
		this.cookie = cookie;
		if (DebugFlags.DEBUG) {
			System.out.println("::::Rotate algorithm data: w: " + width + " h: " + height + " new_w: " + newWidth + " new_h: " + newHeight);
		}
	}

	/**
	 * Writes the scaled pixels back into the same array with row stride newWidth, so it must hold
	 * at least newWidth * newHeight entries; 100x100 scaled to 50x50 fills only the first 2500.
	 */
	public static void scalePixels(int[] pixels, int width, int height, int newWidth, int newHeight) {
		Bitmap bitmap = null;
		Bitmap tempBitmap = null;
		
		try {
			bitmap = Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
			tempBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
			
			if (bitmap != tempBitmap) {
				BitmapPool.recycle(bitmap);
				bitmap = null;
			}
			
			tempBitmap.getPixels(pixels, 0, newWidth, 0, 0, newWidth, newHeight);
			tempBitmap.recycle();
		} catch (OutOfMemoryError e) { 
			BitmapPool.recycle(bitmap);
			BitmapPool.recycle(tempBitmap);
			// Both bitmaps are freed before the error is thrown again.
			throw new OutOfMemoryError();
		}
	}

	public void run() {
		Bitmap bitmap = null;
		Bitmap tempBitmap = null;

		try {
			if (width != newWidth || height != newHeight) {
				// Without source pixels the photo supplies the bitmap at the new size
				if (width == 0 || height == 0) {
					tempBitmap = cookie.decodeScaled(newWidth, newHeight);
				} else {
					bitmap = Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
					tempBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
				}
				
				// When there are no source pixels, bitmap is null and the recycle call only gets
				// null.
				if (bitmap != tempBitmap) {
					BitmapPool.recycle(bitmap);
				}
				
				// The new size is stored first, so the array allocated below and the getPixels
				// call both use it.
				this.width = newWidth;
				this.height = newHeight;
				this.pixels = new int[width * height];
				tempBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
				BitmapPool.recycle(tempBitmap);
				
				cookie.setWidth(width);
				cookie.setHeight(height);
			}

			listener.onDone(pixels, width, height);
		} catch (Throwable e) {
			BitmapPool.recycle(bitmap);
			BitmapPool.recycle(tempBitmap);
			if (listener != null) {
				listener.onError(e);
			}
		}
	}
}
