/*
 * Writes bitmaps to image files or MediaStore entries, and finds MediaStore rows by display name.
 * saveImageItem chooses one of three routes. Paths inside the app's internal or external data
 * directory are written directly. On Android 10 and later, a given URI is written, or else a row
 * in Pictures under the app name is found or inserted and filled while marked pending. On older
 * versions the file is registered by path and then written. Every route ends in writeBitmap, which
 * opens a stream through openOutputStream and compresses with the quality chosen in settings.
 */
package com.ixlevia.photostudio.utils

import android.content.ContentUris
import android.content.ContentValues
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.BaseColumns
import android.provider.MediaStore
import app.core.Lib
import com.ixlevia.photostudio.data.PhotoPath
import logging.Logger as ErrorLog
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

/**
 * Image file related utilities.
 */
object ImageFileUtils {

    /**
     * Compress bitmap.
     */
    private fun compressBitmap(bmp: Bitmap, os: OutputStream?, isPNG: Boolean): Boolean {
        // The stored OUTPUT_QUALITY setting is an index into DebugFlags.qualityValues, not the
        // quality itself.
        val quality = Lib.getMessenger().getInt("OUTPUT_QUALITY").let {
            DebugFlags.qualityValues[it]
        }
        val compressFormat = if (isPNG) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
        // compress returns false on failure, and writeBitmap turns that into an IOException.
        return bmp.compress(compressFormat, quality, os)
    }

    /**
     * Find image URI.
     */
    @JvmStatic
    fun findImageUri(filename: String?): Uri? {
        if (filename == null) {
            return null
        }
        val projection = arrayOf(BaseColumns._ID)
        val selection = MediaStore.Images.Media.DISPLAY_NAME + "=?"
        val selectionArgs = arrayOf(filename)
        val tableUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // The cursor may be null, and use closes it; only the first row is taken when several
        // images share the name.
        Lib.getAppContext().contentResolver.query(tableUri, projection, selection, selectionArgs, null)?.use {
            if (it.moveToNext()) {
                val id = it.getLong(it.getColumnIndex(BaseColumns._ID))
                return ContentUris.withAppendedId(tableUri, id)
            }
        }
        return null
    }

    /**
     * Find a file in the Downloads collection by display name. That collection exists from
     * Android 10 on; before it, null.
     */
    @JvmStatic
    fun findDownloadUri(filename: String?): Uri? {
        if (filename == null || !AndroidVersionChecks.isAndroid10OrHigher()) {
            return null
        }
        val projection = arrayOf(BaseColumns._ID)
        val selection = MediaStore.Downloads.DISPLAY_NAME + "=?"
        val selectionArgs = arrayOf(filename)
        val tableUri = MediaStore.Downloads.EXTERNAL_CONTENT_URI
        Lib.getAppContext().contentResolver.query(tableUri, projection, selection, selectionArgs, null)?.use {
            if (it.moveToNext()) {
                val id = it.getLong(it.getColumnIndex(BaseColumns._ID))
                return ContentUris.withAppendedId(tableUri, id)
            }
        }
        return null
    }

    /**
     * Find or insert image with given name and mime type.
     * [onInsert] is invoked with the found or inserted URI.
     */
    private fun findOrInsertImage(name: String, mimeType: String, onInsert: (Uri?) -> Unit = {}): Uri? {
        val projection = arrayOf(BaseColumns._ID)
        val selection = MediaStore.Images.Media.DISPLAY_NAME + "=?"
        val selectionArgs = arrayOf(name)
        val tableUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
        val resolver = Lib.getAppContext().contentResolver
        // Reusing an existing row with the same display name makes a repeated save overwrite that
        // image instead of adding a second one.
        var outUri = resolver.query(tableUri, projection, selection, selectionArgs, null)?.use {
            if (it.moveToNext()) {
                val id = it.getLong(it.getColumnIndex(BaseColumns._ID))
                ContentUris.withAppendedId(tableUri, id)
            } else {
                null
            }
        }
        val values = ContentValues()
        // A new row is inserted pending, so it stays hidden from other apps until the finally
        // block clears the flag.
        values.put(MediaStore.Images.Media.IS_PENDING, 1)
        if (outUri == null) {
            // MediaStore dates are in seconds, hence the division of milliseconds by 1000.
            values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name)
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, mimeType)
            values.put(
                MediaStore.Images.ImageColumns.RELATIVE_PATH,
                Environment.DIRECTORY_PICTURES + File.separator + Lib.getAppName()
            )
            // Insert can return null; onInsert then receives null and no update is made.
            outUri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL), values)
        }
        // The finally block clears the pending flag and stamps the modified time even if writing
        // throws; the exception still propagates.
        try {
            onInsert(outUri)
        } finally {
            values.clear()
            values.put(MediaStore.Images.Media.IS_PENDING, 0)
            values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000)
            if (outUri != null) {
                resolver.update(outUri, values, null, null)
            }
        }
        return outUri
    }

    /**
     * Register the image file in the media content provider.
     */
    private fun registerImageFile(path: String?, fileName: String?): Uri? {
        if (path == null || fileName == null) {
            return null
        }
        val context = Lib.getAppContext()
        val outUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // A row already known by this display name only gets its modified time bumped. Otherwise a
        // row pointing at the absolute path through the DATA column is inserted, and the insert
        // result, possibly null, is returned.
        return findImageUri(fileName)?.also {
            ContentValues().let { values ->
                values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000)
                context.contentResolver.update(it, values, null, null)
            }
        } ?: run {
            ContentValues().let { values ->
                values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
                values.put(MediaStore.Images.ImageColumns.DATA, path)
                context.contentResolver.insert(outUri, values)
            }
        }
    }

    /**
     * Returns null when neither a path nor a non-empty URI is given; the declared exception comes
     * from FileOutputStream failing on a path it can't open.
     */
    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun openOutputStream(filePath: String?, uri: Uri?): OutputStream? {
        if (filePath.isNullOrEmpty() && (uri == null || uri.toString().isEmpty())) {
            return null
        }
        var os: OutputStream? = null
        // A URI takes precedence and is opened in write mode; a SecurityException is logged and
        // the file path is tried instead.
        if (uri != null && uri.toString().isNotEmpty()) {
            try {
                os = Lib.getAppContext().contentResolver.openOutputStream(uri, "w")
            } catch (e: SecurityException) {
                ErrorLog.e(e)
            }
        }
        if (os == null) {
            os = FileOutputStream(filePath!!)
        }
        return os
    }

    /**
     * Saves an image to a file.
     *
     * @return image path and URI
     */
    @JvmStatic
    @Throws(IOException::class)
    fun saveImageItem(imageData: ImageData): PhotoPath {
        // PNG is chosen only by a lowercase .png suffix, and anything else is written as JPEG.
        val isPNG = imageData.nameWithExtension.endsWith(".png")
        var photoPath: PhotoPath
        val imageFile = imageData.filePath
        val isInDataDir = imageFile?.startsWith(FileIOTools.getInternalDataDir(Lib.getAppContext())) == true
        // The external data directory may be null, in which case only the internal one counts.
        val isInStorageDir =
            isInDataDir || FileIOTools.getExternalDataDir(Lib.getAppContext())?.let { imageFile?.startsWith(it) } == true
        // App-private files are written in place: the given URI is ignored and MediaStore is not
        // touched.
        if (isInStorageDir) {
            writeBitmap(imageData.bitmap, imageFile, null, isPNG)
            photoPath = PhotoPath.create(imageFile)
        } else if (AndroidVersionChecks.isAndroid10OrHigher()) {
            // With no usable URI, the bitmap is written inside the callback while the found or
            // inserted row is still pending.
            val outUri = if (imageData.uri?.toString().isNullOrEmpty()) {
                val mimeType = if (isPNG) "image/png" else "image/jpeg"
                findOrInsertImage(imageData.nameWithExtension, mimeType) {
                    writeBitmap(imageData.bitmap, null, it, isPNG)
                }
            } else {
                writeBitmap(imageData.bitmap, imageFile, imageData.uri, isPNG)
                imageData.uri
            }
            // The stored path is resolved from the final URI by PhotoPathResolver; that URI is
            // null when the insert failed.
            val filePath = PhotoPathResolver.getPath(Lib.getAppContext(), outUri)
            val outUriString = outUri?.toString()
            photoPath = PhotoPath.create(filePath, outUriString)
        } else {
            // use old API
            val outFilePath = imageData.filePath
            var outUri = imageData.uri
            // The file is registered only when no URI is supplied, and this happens before the
            // bitmap is written to it.
            if (outUri == null) {
                val fileName = imageData.nameWithExtension
                outUri = registerImageFile(outFilePath, fileName)
            }
            writeBitmap(imageData.bitmap, outFilePath, outUri, isPNG)
            photoPath = PhotoPath.create(outFilePath, outUri?.toString())
        }
        return photoPath
    }

    private fun writeBitmap(bitmap: Bitmap, filePath: String?, uri: Uri?, isPng: Boolean) {
        var os: OutputStream? = null
        try {
            os = openOutputStream(filePath, uri)
            // A null stream writes nothing and raises no error.
            if (os != null && !compressBitmap(bitmap, os, isPng)) {
                // Any compress failure is reported with this no-space message, whatever its actual
                // cause.
                throw IOException("write failed: ENOSPC (No space left on device)")
            }
        } finally {
            // Closing in finally releases the stream even after the IOException above.
            os?.close()
        }
    }
}
