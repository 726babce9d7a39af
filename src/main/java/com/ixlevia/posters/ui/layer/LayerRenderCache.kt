/*
 * Flattens an ordered list of layers into draw entries. Runs of static layers are painted once
 * into shared ARGB_8888 bitmaps, while video, GIF and animated layers stay as live layer entries.
 * draw then replays the entries in order and redraws the live layers on each call, and clear
 * recycles the bitmaps and empties the list. renderLayers appends to the existing entries, so
 * clear is what resets them.
 */
package com.ixlevia.posters.ui.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import com.ixlevia.posters.data.style.FileType

/**
 * Кеш для рендеринга слоев. Всегда рисует в Bitmap.Config.ARGB_8888.
 */
class LayerRenderCache {
    /**
     * Holds Bitmap and Layer entries in stacking order.
     */
    private val layers = mutableListOf<Any>()

    fun clear() {
        layers.forEach {
            if (it is Bitmap)
                it.recycle()
        }
        layers.clear()
    }

    /**
     * For the input background, text, GIF, text, the result is a bitmap with the background and
     * the first text on backgroundColor, then the GIF layer, then a transparent bitmap with the
     * second text. backgroundColor fills only a bitmap opened while no entry exists yet, and an
     * empty input on an empty cache still yields one filled bitmap.
     */
    fun renderLayers(layers: List<Layer<*, *>>, width: Int, height: Int, backgroundColor: Int = 0) {
        var targetBitmap: Bitmap? = null
        var targetCanvas: Canvas? = null

        for (layer in layers)
            // если слой обычный - рисуется в общий bmp, если анимация - добавляем как слой
            if (layer is LayerGif || layer is PhotoLayer && layer.styleItem.isVideo && layer.animation != null
                || layer is BackgroundLayer && layer.isOpaque || layer is FillLayer && layer.styleItem.isVideo) {
                if (targetBitmap != null) {
                    // если был открыт общий bmp, закрываем и добавляем в слои
                    this.layers.add(targetBitmap)
                    targetBitmap = null
                }

                this.layers.add(layer)
            } else {
                if (targetBitmap == null) {
                    // если bmp не был открыт, открываем и рисуем
                    targetBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    targetBitmap.eraseColor(when {
                        this.layers.isEmpty() -> backgroundColor
                        else -> Color.TRANSPARENT
                    })
                    targetCanvas = Canvas(targetBitmap)
                }
                layer.draw2(targetCanvas!!)
            }

        if (targetBitmap != null) {
            // если общий bmp еще не был добавлен - добавляем в слои
            this.layers.add(targetBitmap)
        } else if (this.layers.isEmpty()) {
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmap.eraseColor(backgroundColor)
            this.layers.add(bitmap)
        }
    }

    fun draw(canvas: Canvas, animating: Boolean) {
        for (layer in layers)
            // Entries of other layer types, such as BackgroundLayer and FillLayer, match no branch
            // and are not drawn here.
            when (layer) {
                is Bitmap -> canvas.drawBitmap(layer, 0f, 0f, null)
                is LayerGif -> {
                    if (animating && layer.animation != null && layer.animation!!.speed == 1f)
                        layer.gifComponent.advanceFrame()

                    layer.draw2(canvas)
                }

                is PhotoLayer -> {
                    val animation = layer.animation
                    if (layer.styleItem.fileType == FileType.MASKED_VIDEO && animation != null) {
                        // маскированное видео с анимацией рисуется только при скорости 1
                        if (animation.speed == 1f) {
                            // forceDraw is raised only for this call and reset right after it.
                            layer.forceDraw = true
                            layer.draw2(canvas)
                            layer.forceDraw = false
                        }
                    } else {
                        layer.draw2(canvas)
                    }
                }
            }
    }
}
