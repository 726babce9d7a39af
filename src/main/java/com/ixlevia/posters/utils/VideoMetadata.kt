package com.ixlevia.posters.utils

import android.graphics.Bitmap
import android.media.MediaDataSource
import android.media.MediaMetadataRetriever
import android.net.Uri
import app.core.Lib
import app.pack.KeyStreamCipher
import com.ixlevia.photostudio.data.PhotoPath
import java.io.RandomAccessFile

/**
 * Frames out of a poster's video, read through the pack cipher when one is given.
 */
object VideoMetadata {

    /**
     * The frame nearest to timeMs, scaled to fit maxWidth by maxHeight; null when the video
     * cannot be read.
     */
    @JvmStatic
    fun getFrameBitmap(path: PhotoPath, maxWidth: Int, maxHeight: Int, timeMs: Long, cipher: KeyStreamCipher?): Bitmap? {
        val retriever = MediaMetadataRetriever()
        var source: MediaDataSource? = null
        return try {
            val file = path.path
            if (!file.isNullOrEmpty()) {
                source = FileSource(RandomAccessFile(file.removePrefix("file://"), "r"), cipher)
                retriever.setDataSource(source)
            } else {
                retriever.setDataSource(Lib.getAppContext(), Uri.parse(path.uri))
            }
            val frame = retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC) ?: return null
            val scale = minOf(maxWidth.toFloat() / frame.width, maxHeight.toFloat() / frame.height, 1f)
            if (scale < 1f && scale > 0f) {
                Bitmap.createScaledBitmap(frame, (frame.width * scale).toInt(), (frame.height * scale).toInt(), true)
                    .also { if (it != frame) frame.recycle() }
            } else {
                frame
            }
        } catch (e: Exception) {
            null
        } finally {
            retriever.release()
            source?.close()
        }
    }

    /**
     * A local file, deciphered at the position read when a cipher is given.
     */
    internal class FileSource(private val file: RandomAccessFile, private val cipher: KeyStreamCipher?) : MediaDataSource() {
        override fun readAt(position: Long, buffer: ByteArray, offset: Int, size: Int): Int {
            if (position >= file.length()) return -1
            file.seek(position)
            val count = file.read(buffer, offset, size)
            if (count > 0) cipher?.apply(buffer, offset, count, position)
            return count
        }

        override fun getSize(): Long = file.length()

        override fun close() = file.close()
    }
}
