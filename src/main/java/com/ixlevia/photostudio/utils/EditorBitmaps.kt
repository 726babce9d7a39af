package com.ixlevia.photostudio.utils

import android.graphics.Bitmap

/**
 * The editor's working copy of the photo (BitmapCache's one cached clone) and the bitmaps an
 * editor screen registers to be released when it closes.
 */
object EditorBitmaps {
    private val registered = ArrayList<Pair<Bitmap, Boolean>>()

    fun create(source: Bitmap): Bitmap = BitmapCache.cloneBitmap(source)

    fun register(bitmap: Bitmap, recycle: Boolean) {
        synchronized(registered) { registered.add(bitmap to recycle) }
    }

    fun clear() {
        synchronized(registered) {
            registered.forEach { (bitmap, recycle) -> if (recycle) BitmapPool.recycle(bitmap) }
            registered.clear()
        }
    }
}
