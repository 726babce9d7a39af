/*
 * Renders the final picture-in-picture photo and writes it to a file in the background through
 * WorkManager. Callers build input with buildInputData, which turns both cookie objects into JSON,
 * and submit it with enqueue. doWork decodes the input and hands it to saveImage. saveImage takes
 * the photo from the shared PhotoHolder, rotates or mirrors it, optionally squares it, applies the
 * filter and the PIP render, adds a watermark if enabled, saves it, and returns the saved path as
 * output Data. On OutOfMemoryError it shrinks the photo's target size by a quarter and starts
 * over, until it can shrink no further.
 */
package com.ixlevia.valrivex.utils.worker

import analytics.AnalyticsLogger
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.gson.Gson
import com.ixlevia.photostudio.data.Photo
import com.ixlevia.photostudio.utils.FileIOTools
import com.ixlevia.photostudio.utils.PhotoHolder
import com.ixlevia.valrivex.core.App
import com.ixlevia.valrivex.data.PIPEffectCookie
import com.ixlevia.valrivex.data.PreviewCookies
import app.core.Lib
import app.editor.ImageProcessor
import app.editor.WatermarkUtils
import pip.effect.PipEffectTask
import effect.PipEffectUtils
import effect.SquareEffect
import timber.log.Timber
import java.util.UUID

class FinalSaveWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {
    /**
     * Missing keys fall back to orientation 0 and false flags. Any exception while decoding or
     * saving is logged and ends as Result.failure().
     */
    override suspend fun doWork(): Result = try {
        val cookie = gson.fromJson(
            inputData.getString(INPUT_PIP_COOKIES),
            PIPEffectCookie::class.java
        )
        val previewCookies = gson.fromJson(inputData.getString(INPUT_PIP_PREVIEW_COOKIES), PreviewCookies::class.java)
        val displayOrientation = inputData.getInt(INPUT_DISPLAY_ORIENTATION, 0)
        val isFront = inputData.getBoolean(INPUT_IS_FRONT, false)
        val makeSquare = inputData.getBoolean(INPUT_MAKE_SQUARE, false)

        saveImage(cookie, previewCookies, displayOrientation, isFront, makeSquare)
    } catch (e: Exception) {
        Timber.e(e)
        Result.failure()
    }

    /**
     * Each loop pass is one full attempt. Every exit is either a return or a continue after an
     * OutOfMemoryError that allowed a smaller retry. The finally block runs in both cases, so a
     * failed pass has its bitmaps recycled and PhotoHolder reset before the next pass.
     */
    fun saveImage(
        pipEffectCookie: PIPEffectCookie,
        previewCookies: PreviewCookies,
        displayOrientation: Int,
        isFront: Boolean,
        makeSquare: Boolean,
    ): Result {
        var workerBitmap: Bitmap? = null
        var bitmap: Bitmap? = null

        PhotoHolder.getInstance().reset()
        val photo = PhotoHolder.getInstance().photo
        val matrix = Matrix()
        val pipEffectTask = PipEffectTask()

        while (true) {
            try {
                // load the image and apply the camera orientation
                workerBitmap = try {
                    matrix.reset()
                    // Falls back to the photo's own bitmap when loadScaledBitmap returns null.
                    val bitmap = photo.let { ImageProcessor.loadScaledBitmap(it) ?: it.bitmap }

                    // Front camera: mirror horizontally around the centre, then rotate by 360
                    // minus the orientation, so 90 becomes 270. The back camera rotates by the
                    // orientation as given.
                    if (isFront) {
                        matrix.preScale(-1f, 1f, bitmap.width / 2f, bitmap.height / 2f)
                        matrix.preRotate(360f - displayOrientation, bitmap.width / 2f, bitmap.height / 2f)

                    } else {
                        matrix.preRotate(displayOrientation.toFloat(), bitmap.width / 2f, bitmap.height / 2f)
                    }

                    // With filter set to true the transformed pixels are smoothed. A 90 or 270
                    // rotation swaps width and height in the result.
                    Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                } catch (e: OutOfMemoryError) {
                    // OutOfMemoryError is an Error, not an Exception, so it needs its own catch. A
                    // continue repeats the whole pass at the reduced size.
                    if (photo.canRetryWithSmallerCopy(e)) continue
                    return Result.failure()
                } catch (e: Exception) {
                    Timber.e(e)
                    AnalyticsLogger.logException(FinalSaveWorker::class.java.simpleName, e)
                    return Result.failure()
                }

                // Squaring may replace workerBitmap, and finally recycles the reassigned value. A
                // filterId of 0 skips the filter. render produces the bitmap that is saved.
                bitmap = try {
                    // square
                    workerBitmap = if (makeSquare) SquareEffect().toSquare(workerBitmap) else workerBitmap
                    // apply PIP position
                    if (pipEffectCookie.filterId != 0) PipEffectUtils.applyFilter(workerBitmap, pipEffectCookie.filterId)
                    pipEffectTask.render(workerBitmap, pipEffectCookie, previewCookies)
                } catch (e: OutOfMemoryError) {
                    if (photo.canRetryWithSmallerCopy(e)) continue
                    return Result.failure()
                } catch (e: Exception) {
                    Timber.e(e)
                    AnalyticsLogger.logException(FinalSaveWorker::class.java.simpleName, e)
                    return Result.failure()
                }

                // draw watermark
                if (App.getPreferences().getBoolean("DRAW_WATERMARK")) {
                    bitmap = WatermarkUtils.addWatermark(bitmap, 0)
                }

                // save bitmap to file
                val photoPath = FileIOTools.save2file(bitmap, photo.getPathWithoutFileName(), photo.getFileName(), photo)
                // The return value is computed before finally runs, so the bitmap is recycled only
                // after save2file has finished with it.
                return Result.success(photoPath.toWorkData())
            } catch (e: OutOfMemoryError) {
                if (photo.canRetryWithSmallerCopy(e)) continue
                return Result.failure()
            } catch (e: Exception) {
                Timber.e(e)
                AnalyticsLogger.logException(FinalSaveWorker::class.java.simpleName, e)
                return Result.failure()
            } finally {
                bitmap?.recycle()
                workerBitmap?.recycle()

                // Cleaning
                PhotoHolder.getInstance().reset()
            }
        }
    }

    /**
     * Shrinks only while three quarters of the current width stays above the width of the photo's
     * bitmap. Example: width 4000, height 3000 and a 2000-wide bitmap give 3000 > 2000, so the
     * size becomes 3000 by 2250 and the result is true. From 3000 the next step gives 2250 > 2000.
     * From 2250 the step gives 1688 (2250 - 562), which fails, so the error is logged and retries
     * end.
     */
    private fun Photo.canRetryWithSmallerCopy(e: OutOfMemoryError): Boolean {
        val width = this.width
        val height = this.height
        val widthDiff = width / 4
        if (width - widthDiff > bitmap.width) {
            Timber.d("::::OOM: trying to allocate smaller copy")
            setWidth(width - widthDiff)
            setHeight(height - height / 4)
            return true
        }
        Timber.d("::::OOM: can't reduce more, exiting")
        AnalyticsLogger.logException(this@FinalSaveWorker::class.java.simpleName, e)
        return false
    }

    companion object {
        private const val INPUT_PIP_COOKIES = "INPUT_PIP_COOKIES"
        private const val INPUT_PIP_PREVIEW_COOKIES = "INPUT_PIP_PREVIEW_COOKIES"
        private const val INPUT_DISPLAY_ORIENTATION = "INPUT_DISPLAY_ORIENTATION"
        private const val INPUT_IS_FRONT = "INPUT_IS_FRONT"
        private const val INPUT_MAKE_SQUARE = "INPUT_MAKE_SQUARE"

        /**
         * The same Gson instance encodes input in buildInputData and decodes it in doWork.
         */
        private val gson = Gson()

        /**
         * WorkManager Data holds only simple values, so both cookie objects travel as JSON
         * strings. Together they must fit within the Data size limit.
         */
        @JvmStatic
        fun buildInputData(
            pipEffectCookie: PIPEffectCookie,
            previewCookies: PreviewCookies,
            displayOrientation: Int,
            isFront: Boolean,
            makeSquare: Boolean
        ): Data = Data.Builder()
            .putString(INPUT_PIP_COOKIES, gson.toJson(pipEffectCookie))
            .putString(INPUT_PIP_PREVIEW_COOKIES, gson.toJson(previewCookies))
            .putInt(INPUT_DISPLAY_ORIENTATION, displayOrientation)
            .putBoolean(INPUT_IS_FRONT, isFront)
            .putBoolean(INPUT_MAKE_SQUARE, makeSquare)
            .build()

        /**
         * Callers can use the returned id to observe this request and read its output with
         * fromWorkData.
         */
        @JvmStatic
        fun enqueue(inputData: Data): UUID {
            val workRequest = OneTimeWorkRequestBuilder<FinalSaveWorker>()
                .setInputData(inputData)
                .build()

            WorkManager.getInstance(Lib.getAppContext()).enqueue(workRequest)
            return workRequest.id
        }
    }
}
