/*
 * Publishes, as LiveData, the list of app-saved images found in MediaStore, newest first. A
 * content observer registered in init reloads the list on every image change, and onCleared
 * unregisters it. Each load queries on a background dispatcher, filters rows by file path or name,
 * drops rows with no size, sorts them and posts the result. Nothing is loaded until
 * loadRecentPhotos is called once.
 */
package com.ixlevia.valrivex.viewmodel

import android.content.ContentResolver
import android.content.ContentUris
import android.database.ContentObserver
import android.database.Cursor
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixlevia.photostudio.utils.StoragePermissions
import com.ixlevia.valrivex.data.MediaStoreData
import app.core.Lib
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class RecentPhotosViewModel : ViewModel() {
    private val mutableMediaItems = MutableLiveData<List<MediaStoreData>>()
    val mediaItems: LiveData<List<MediaStoreData>> = mutableMediaItems

    private val contentObserver: ContentObserver

    init {
        val handler = Handler(Looper.getMainLooper())

        // The main-looper handler delivers change callbacks on the main thread. The work itself is
        // moved off that thread by loadRecentPhotos.
        contentObserver = object : ContentObserver(handler) {
            override fun onChange(selfChange: Boolean) {
                loadRecentPhotos()
            }
        }

        val contentResolver = Lib.getAppContext().contentResolver
        // Passing true also reports changes to individual item URIs below the collection, not only
        // to the collection URI.
        contentResolver.registerContentObserver(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            true,
            contentObserver
        )
    }

    override fun onCleared() {
        val contentResolver = Lib.getAppContext().contentResolver
        contentResolver.unregisterContentObserver(contentObserver)
    }

    private fun queryMediaStore(): List<MediaStoreData> {
        val mediaStoreDataList = mutableListOf<MediaStoreData>()
        // Without storage permission the internal volume is queried instead of external storage.
        val uri = if (StoragePermissions.hasStoragePermission()) {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        } else {
            MediaStore.Images.Media.INTERNAL_CONTENT_URI
        }

        // Matches valrivex_ files under a ValriVex folder, or by display name alone. The
        // arguments are bound, not concatenated.
        val selection = "_data LIKE ? or _display_name LIKE ?"
        // In LIKE, % matches any run of characters and _ matches any single character. So
        // ".../ValriVex/valrivex_12.jpg" matches, and so would a name with any other character in
        // place of the underscore.
        val selectionArgs = arrayOf("%ValriVex/valrivex_%.%", "valrivex_%.%")
        val contentResolver: ContentResolver = Lib.getAppContext().contentResolver

        try {
            // A null projection returns all columns, and the cursor is closed by use. On failure
            // the error is logged and whatever was collected is returned, possibly an empty list.
            contentResolver.query(uri, null, selection, selectionArgs, null)?.use {
                mediaStoreDataList.addAll(it.readCursor())
            }
        } catch (e: Exception) {
            Timber.w(e)
        }

        return mediaStoreDataList
    }

    /**
     * getColumnIndex returns -1 for a missing column. Reading that index throws, and the catch
     * then keeps only the rows read so far.
     */
    private fun Cursor?.readCursor(): List<MediaStoreData> {
        val items = mutableListOf<MediaStoreData>()

        if (this == null) return items

        try {
            val idColumn = getColumnIndex("_id")
            val dateModifiedColumn = getColumnIndex("date_modified")
            val orientationColumn = getColumnIndex("orientation")
            val sizeColumn = getColumnIndex("_size")
            val mimeTypeColumn = getColumnIndex("mime_type")
            val contentUri = if (StoragePermissions.hasStoragePermission()) {
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            } else {
                MediaStore.Images.Media.INTERNAL_CONTENT_URI
            }

            while (moveToNext()) {
                val size = getInt(sizeColumn)

                // Rows reporting a size of zero or less are skipped.
                if (size <= 0) continue

                val id = getLong(idColumn)
                val mimeType = getString(mimeTypeColumn)
                val dateModified = getLong(dateModifiedColumn)
                val orientation = getInt(orientationColumn)
                // Builds the item URI by appending the row id to the collection URI, such as
                // .../images/media/42.
                val uri = ContentUris.withAppendedId(contentUri, id)

                items.add(MediaStoreData(id, uri, mimeType, dateModified, orientation))
            }
        } catch (e: Exception) {
            Timber.w(e)
        }

        return items
    }

    fun loadRecentPhotos() {
        viewModelScope.launch(Dispatchers.Default) {
            // postValue is used because this runs off the main thread. If several loads post
            // before the main thread runs, only the last value is delivered.
            mutableMediaItems.postValue(queryMediaStore().sortedWith(MediaStoreDateComparator()))
        }
    }
}
