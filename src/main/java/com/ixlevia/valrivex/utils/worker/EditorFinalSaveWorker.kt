/*
 * Runs the editor's pending image operations as a WorkManager job and saves the output to a file.
 * doWork suspends until ImageProcessor reports through SaveCallback, which resumes the coroutine
 * with success carrying the saved path or with failure. An exception thrown while starting the
 * processing also yields failure. enqueue schedules one such job and returns its id.
 */
package com.ixlevia.valrivex.utils.worker

import android.content.Context
import android.graphics.Bitmap
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.ixlevia.photostudio.utils.FileIOTools
import com.ixlevia.photostudio.utils.PhotoHolder
import app.core.Lib
import app.editor.ImageProcessor
import java.util.UUID
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import logging.Logger

class EditorFinalSaveWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        return try {
            awaitSave()
        } catch (e: Exception) {
            Result.failure()
        }
    }

    private suspend fun awaitSave(): Result {
        // The continuation is resumed only from a SaveCallback method, so the worker stays
        // suspended until ImageProcessor calls one of them.
        return suspendCoroutine { continuation ->
            ImageProcessor(SaveCallback(continuation)).processOperations()
        }
    }


    class SaveCallback(private val continuation: Continuation<Result>) : ImageProcessor.ProcessorCallback {
        override fun onStart() {
        }

        override fun onPixelsReady(argb: IntArray) {
            // photo supplies the width and height that argb must match, e.g. 800000 ints for a
            // 1000x800 photo.
            var photo = PhotoHolder.getInstance().getPhoto(false)
            val bitmap = try {
                Bitmap.createBitmap(argb, photo.width, photo.height, Bitmap.Config.ARGB_8888)
            } catch (e: OutOfMemoryError) {
                // Not enough memory for a new bitmap: save the photo's own bitmap instead
                photo = PhotoHolder.getInstance().getPhoto(true)
                photo.bitmap
            }

            try {
                val photoPath = FileIOTools.save2file(bitmap, null)
                continuation.resume(Result.success(photoPath.toWorkData()))
            } catch (e: Exception) {
                Logger.e(e)
                continuation.resume(Result.failure())
            } finally {
                // Only the bitmap created here is recycled
                if (bitmap != photo.bitmap) bitmap.recycle()
            }
        }

        /**
         * Unlike onPixelsReady, the bitmap is saved as given and never recycled here.
         */
        override fun onBitmapReady(bmp: Bitmap) {
            try {
                val photoPath = FileIOTools.save2file(bmp, null)
                continuation.resume(Result.success(photoPath.toWorkData()))
            } catch (e: Exception) {
                Logger.e(e)
                continuation.resume(Result.failure())
            }
        }
    }

    companion object Factory {
        @JvmStatic
        fun enqueue(): UUID {
            // The returned id lets callers watch the job's WorkInfo, for example through
            // WorkInfoLiveDataWrapper.
            val request = OneTimeWorkRequest.from(EditorFinalSaveWorker::class.java)
            WorkManager.getInstance(Lib.getAppContext()).enqueue(request)
            return request.id
        }
    }
}
