/*
 * Holds decoded photo bitmaps and their orientation info in memory, keyed by URI string. addBitmap
 * loads a URI only the first time and counts later adds. The getters return null for any URI that
 * was never added.
 */
package com.ixlevia.posters.utils

import android.graphics.Bitmap
import app.texture.RotationInfo
import com.ixlevia.photostudio.data.PhotoPath
import com.ixlevia.photostudio.utils.BitmapUtils
import com.ixlevia.photostudio.utils.OrientationUtils
import java.util.HashMap

object AnimationPhotosBitmapCache {

  /**
   * refCount is 0 after the first add and goes up by one on each later add of the same URI.
   */
  private class CacheEntry(val bitmap: Bitmap?, val exifParams: RotationInfo, var refCount: Int = 0)

  private val bitmapCache = HashMap<String, CacheEntry>()

  /**
   * Loading happens synchronously, so the callback runs once the bitmap is cached.
   */
  fun addBitmap(uri: String, callback: () -> Unit = {}) {
    val cacheEntry = bitmapCache[uri]
    if (cacheEntry != null) {
      cacheEntry.refCount += 1
    } else {
      val path = PhotoPath.create(null, uri)
      bitmapCache[uri] = CacheEntry(BitmapUtils.loadBitmap(path), OrientationUtils.getOrientationInfo(path))
    }
    callback()
  }

  fun getBitmap(uri: String): Bitmap? = bitmapCache[uri]?.bitmap

  fun getExifParams(uri: String): RotationInfo? = bitmapCache[uri]?.exifParams
}
