/*
 * Holds an image's file name, optional file path and URI, and bitmap for saving.
 */
package com.ixlevia.photostudio.utils

import android.graphics.Bitmap
import android.net.Uri

open class ImageData(
    val nameWithExtension: String,
    val filePath: String?,
    val uri: Uri?,
    val bitmap: Bitmap
)
