/*
 * Animates a style page one layer at a time. setRandomAnimations gives unanimated layers a random
 * animation and then numbers their play order. While `animating` is set, onDraw finds the layer
 * being animated and renders the layers below and above it into two render caches, so only that
 * layer is redrawn live on each frame. onStylePageChanged starts masked videos in the shared
 * videoView and preloads photo-animation bitmaps off the main thread.
 */
package com.ixlevia.posters.ui.view

import android.content.Context
import android.graphics.Canvas
import android.os.Handler
import android.util.AttributeSet

import app.ui.callback.AnimationHost

import com.ixlevia.posters.data.style.FileType
import com.ixlevia.posters.ui.animation.Animation
import com.ixlevia.posters.ui.animation.AnimationType
import com.ixlevia.posters.ui.animation.PhotoAnimation
import com.ixlevia.posters.ui.layer.FillLayer
import com.ixlevia.posters.ui.layer.Layer
import com.ixlevia.posters.ui.layer.LayerElement
import com.ixlevia.posters.ui.layer.LayerGif
import com.ixlevia.posters.ui.layer.LayerRenderCache
import com.ixlevia.posters.ui.layer.LayerText
import com.ixlevia.posters.ui.layer.LayerWatermark
import com.ixlevia.posters.ui.layer.PhotoLayer
import com.ixlevia.posters.utils.AnimationPhotosBitmapCache

import effects.AnimationRenderer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import kotlin.random.Random

class AnimationStylePageLayout(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : StylePageLayout(context, attrs, defStyleAttr) {

    /**
     * Sorts by ascending bounds.top, so texts are numbered from the top of the page down.
     */
    private inner class TopComparator : Comparator<Layer<*, *>> {

        override fun compare(layer1: Layer<*, *>, layer2: Layer<*, *>): Int {
            return layer1.bounds.top.compareTo(layer2.bounds.top)
        }
    }

    /**
     * Unless this is set, onDraw skips the cached path and uses the parent's drawing.
     */
    private var animating = false
    /**
     * Index of the layer drawn live. It starts at -1, which is never a valid index, so the first
     * cached draw always builds both caches.
     */
    private var currentIndex = -1
    /**
     * layersBefore holds the layers under the live layer and layersAfter the layers above it. Both
     * are rebuilt only when the live index changes.
     */
    private val layersBefore = LayerRenderCache()
    private val layersAfter = LayerRenderCache()
    private var cacheEnabled = true

    private var host: AnimationHost? = null

    /**
     * An order of -1 means unassigned. Elements and photos must already have an animation because
     * of the `!!` calls. Example with 2 photos, 3 elements and one text covering the last element:
     * the element gets 6, the text 7 and the watermark 8. The other two elements get 5 and 4, and
     * the photos get 3 and 2.
     */
    private fun assignAnimationOrder(layers: List<Layer<*, *>>) {
        val photos = layers.filter {
            it is PhotoLayer && !it.isFreePhoto && it.styleItem.path.isNotEmpty()
        }

        val elements = layers.filter {
            (it is LayerElement || it is PhotoLayer && it.isFreePhoto)
        }

        val texts = layers.filter { it is LayerGif || it is LayerText }.sortedWith(TopComparator())

        // Text numbering starts one above the count of photos and elements, so it sits above every
        // number given out later.
        var order = photos.size + elements.size

        order++

        // elements under a text's center are animated right before that text
        for (i in texts.indices) {
            val intersects = elements.asSequence()
                .filter { it.animation!!.order == -1 }
                .filter {
                    it.hitBounds.contains(
                        texts[i].bounds.centerX(),
                        texts[i].bounds.centerY()
                    )
                }

            for (element in intersects) {
                element.animation!!.order = order
                order++
            }

            val animation = texts[i].animation
            if (animation != null && animation.order == -1) {
                animation.order = order
                order++
            }
        }

        val watermark = layers.firstOrNull { it is LayerWatermark }

        // The watermark takes the number after the last text and does not advance the counter.
        if (watermark != null && watermark.animation?.order == -1) {
            watermark.animation?.order = order
        }

        // remaining elements and photos are ordered backwards from just below the texts' start
        order = photos.size + elements.size - 1
        // Counting down from there, the last remaining element in list order gets the
        // highest number, and photos take the numbers below all remaining elements.
        order++

        for (element in elements.filter { it.animation!!.order == -1 }.reversed()) {
            element.animation!!.order = order
            order--
        }

        for (photo in photos.filter { it.animation!!.order == -1 }.reversed()) {
            photo.animation!!.order = order
            order--
        }
    }

    private fun drawCachedLayers(canvas: Canvas): Boolean {
        // Speed -1 marks a freshly assigned animation and 1 a finished one, as this check reads
        // them. The first layer with any other speed is drawn live. If there is none, the previous
        // live layer stays, or layer 0 on the first draw.
        var i = layers.indexOfFirst { it.animation?.let { a -> a.speed != -1f && a.speed != 1f } ?: false }

        if (i == -1) {
            i = currentIndex.coerceAtLeast(0)
        }

        // A changed index means the layer split has moved. Both caches and the renderer's cached
        // bitmap are stale, and a GIF that becomes live is set animating.
        if (i != currentIndex) {
            (layers[i] as? LayerGif)?.apply { gifComponent.setAnimating(true) }
            layersBefore.clear()
            layersBefore.renderLayers(layers.subList(0, i), canvas.width, canvas.height, -1)
            layersAfter.clear()
            layersAfter.renderLayers(layers.subList(i, layers.size), canvas.width, canvas.height)
            AnimationRenderer.cachedBitmap = null
            currentIndex = i
        }

        layersBefore.draw(canvas, cacheEnabled)

        if (layers.isNotEmpty()) {
            layers[i].draw2(canvas)
        }

        layersAfter.draw(canvas, cacheEnabled)

        // This path never returns false, so super.onDraw runs only when not animating.
        return true
    }

    fun setRandomAnimations() {
        val animationLayers = getAnimationLayers()

        // layers without an animation, or with none, except masked photos ordered first
        val layersToAnimate = animationLayers.filter {
            val animation = it.animation
            // `&&` binds tighter than `||`. A layer qualifies when it has no animation, or when
            // its type is NONE and it is not a masked photo already ordered 0.
            animation == null || animation.type == AnimationType.NONE &&
                    !(it is PhotoLayer && it.isMaskedContent && it.animation?.order == 0)
        }

        for (layer in layersToAnimate) {
            val availableAnimations = AnimationType.getAvailableTypes(layer)
            val type: AnimationType = availableAnimations[Random.nextInt(availableAnimations.size)]
            // Masked photo content gets a default Animation and ignores the random type. Non-free
            // photos get a PhotoAnimation.
            val animation = if (layer is PhotoLayer && layer.isMaskedContent) {
                Animation()
            } else if (layer is PhotoLayer && !layer.isFreePhoto) {
                PhotoAnimation(type)
            } else {
                Animation(type)
            }
            // -1 keeps the layer out of the live-layer search in drawCachedLayers until its speed
            // changes.
            animation.speed = -1f
            layer.animation = animation
        }

        assignAnimationOrder(animationLayers)
    }

    override fun onDraw(canvas: Canvas) {
        if (layers.isNotEmpty() && (!animating || !drawCachedLayers(canvas))) {
            super.onDraw(canvas)
        }
    }

    override fun onStylePageChanged() {
        // play the masked background video
        val maskedLayer = layers.firstOrNull { it is FillLayer } as FillLayer?

        if (maskedLayer != null && maskedLayer.isMasked) {
            // Playback and attaching touch the video view, so they run on the main dispatcher.
            coroutineScope.launch(Dispatchers.Main) {
                videoView?.apply {
                    playStyleFile(maskedLayer.styleItem, maskedLayer.cipherId)
                    maskedLayer.attachVideoView(this)
                }
            }
        }

        getAnimationLayers().forEach {
            it.selected = true

            if (it is PhotoLayer) {
                val animation = it.animation as? PhotoAnimation

                if (animation != null) {
                    if (animation.animationPhotos.isNotEmpty()) {
                        // Bitmaps are cached on the IO dispatcher so decoding does not block the
                        // UI thread.
                        coroutineScope.launch(Dispatchers.IO) {
                            for (photo in animation.animationPhotos) {
                                AnimationPhotosBitmapCache.addBitmap(photo)
                            }
                        }
                    }

                    if (it.styleItem.fileType === FileType.MASKED_VIDEO) {
                        coroutineScope.launch(Dispatchers.Main) {
                            videoView?.apply {
                                playStyleFile(it.styleItem, it.cipherId)
                                it.setVideoView(this)
                            }
                        }
                    }
                }
            }
        }
    }

    init {
        Handler()

        // The host is set only when the context implements AnimationHost and stays null otherwise.
        if (context is AnimationHost) {
            host = context
        }
    }
}
