/*
 * Routes bitmap creation and disposal through static methods that delegate to one shared
 * allocator: obtain creates a new bitmap of the requested size and config, recycle frees a
 * non-null bitmap with Bitmap.recycle, and release passes a non-null bitmap to the allocator's
 * reuse hook.
 */
package com.ixlevia.photostudio.utils;

import android.graphics.Bitmap;

public class BitmapPool {
    static class BitmapAllocator {
        public Bitmap allocate(int width, int height, Bitmap.Config config) {
            // A zero width or height is logged with both values and reported as an error, then
            // creation goes ahead with the same arguments.
            if (width == 0 || height == 0) {
                Logger.logInt("width", width);
                Logger.logInt("height", height);
                Logger.error(new IllegalArgumentException("Wrong bitmap paramters"));
            }
            return Bitmap.createBitmap(width, height, config);
        }

        public void free(Bitmap bitmap) {
            if (DebugFlags.DEBUG) {
                System.out.println("::::Free bitmap, w: " + bitmap.getWidth() + " h: " + bitmap.getHeight());
            }
            bitmap.recycle();
        }

        public void reuse(Bitmap bitmap) {
        }
    }

    private static BitmapAllocator allocator = new BitmapAllocator();

    public static Bitmap obtain(int width, int height, Bitmap.Config config) {
        return allocator.allocate(width, height, config);
    }

    public static void recycle(Bitmap bitmap) {
        if (bitmap != null) {
            allocator.free(bitmap);
        }
    }

    public static void release(Bitmap bitmap) {
        if (bitmap != null) {
            allocator.reuse(bitmap);
        }
    }
}
