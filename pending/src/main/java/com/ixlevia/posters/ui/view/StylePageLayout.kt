package com.ixlevia.posters.ui.view

import android.net.Uri
import com.ixlevia.posters.data.style.StyleFile
import com.ixlevia.posters.data.style.StylePage
import com.ixlevia.posters.ui.layer.BackgroundLayer
import com.ixlevia.posters.ui.layer.FillLayer
import com.ixlevia.posters.ui.layer.Layer
import com.ixlevia.posters.ui.layer.PhotoLayer
import com.ixlevia.posters.utils.LayerState

internal class StylePageLayout {

    /**
     * Only enabled layers pass.
     */
    object SortLayersFilter : (Layer<*, *>) -> Boolean {
        override fun invoke(layer: Layer<*, *>): Boolean {
            return layer.isEnabled
        }
    }
    object NotSelectedLayersTouchableFilter : (Layer<*, *>) -> Boolean {
        override fun invoke(layer: Layer<*, *>): Boolean {
            return layer.isEnabled
        }
    }

    // Orders layers by the layer index of their style item
    private class LayerOrderComparator<T> : java.util.Comparator<Any?> {
        override fun compare(o1: Any?, o2: Any?): Int {
            // Sorts ascending by layer index; both arguments must be Layer instances, since the
            // casts fail on anything else, including null.
            return compareValues((o1 as Layer<*, *>).styleItem.layerIndex(), (o2 as Layer<*, *>).styleItem.layerIndex())
        }

    }

    private fun setStylePageAsync2(
        index: Int,
        page: StylePage,
        uri: Uri,
        animate: Boolean,
        callback: (() -> Unit)?
    ): Boolean {
        applyStylePage(index, page, uri, animate)
        // The callback is queued with post instead of run here, so it fires only after
        // applyStylePage has returned; post's result is passed back as this method's result.
        return post { runCallback(callback) }
    }

    private fun runCallback(callback: (() -> Unit)?) {
        // A null callback is skipped.
        callback?.invoke()
    }

    private fun onRestoreStyleFile1(
        layer: Layer<StyleFile, *>,
        state: LayerState
    ) {
        layer.applyHistoryItem(state.historyItem)
    }

    private fun onRestoreStyleBackground1(
        layer: BackgroundLayer,
        state: LayerState
    ) {
        layer.applyHistoryItem(state.historyItem)
    }

    private class PauseVideoPreviewCallback(private val layout: StylePageLayout) : () -> Unit {
        override fun invoke() {
            pauseVideo()
        }

        private fun pauseVideo() {
            layout.videoView?.stopPlayback()
        }
    }

    private class StartVideoPreviewCallback(
        private val layout: StylePageLayout, private val layer: FillLayer)
        : () -> Unit {
        override fun invoke() {
            startVideo()
        }

        private fun startVideo() {
            layout.playVideoForLayer(true, layer)
            // Setting the listener replaces any earlier one; when the first frame renders,
            // playback is reset.
            layout.videoView?.onRenderedFirstFrameListener = layout.createFirstFrameListener(layer) { layout.videoView?.resetPlayback() }
        }
    }

    private class ResetPlaybackCallback(private val layout: StylePageLayout) : () -> Unit {
        override fun invoke() {
            playVideo()
        }

        private fun playVideo() {
            layout.videoView?.resetPlayback()
        }
    }

    private class PausePlaybackCallback(private val layout: StylePageLayout) : () -> Unit {
        override fun invoke() {
            repeatVideo()
        }

        private fun repeatVideo() {
            layout.videoView?.pausePlayback()
        }
    }

    private class PausePlaybackCallbackAlt(private val layout: StylePageLayout) : () -> Unit {
        override fun invoke() {
            repeatVideo()
        }

        private fun repeatVideo() {
            layout.videoView?.pausePlayback()
        }
    }

    private class StartRepeatingVideoCallback(
        private val layout: StylePageLayout, private val layer: PhotoLayer)
        : () -> Unit {
        override fun invoke() {
            startRepeatingVideo()
        }

        private fun startRepeatingVideo() {
            layout.playVideoForLayer(true, layer)
            // Pausing on the first rendered frame leaves that frame on screen instead of letting
            // the video run on.
            layout.videoView?.onRenderedFirstFrameListener = layout.createFirstFrameListener(layer) { layout.videoView?.pausePlayback() }
        }

    }

    private class UpdateClearModeCallback(
        private val layer: Layer<*, *>,
        private val clearMode: Boolean,
        private val layout: StylePageLayout)
        : () -> Unit {
        override fun invoke() {
            updateClearMode()
        }

        private fun updateClearMode() {
            // Each layer type keeps clear mode in its own flag; layers of any other type are left
            // untouched.
            if (layer is PhotoLayer) {
                // The flag is written and the layout invalidated only when the value actually
                // changes, so repeated calls with the same mode cause no extra redraws.
                if (layer.isSelected4 != clearMode) {
                    layer.isSelected4 = clearMode
                    layout.invalidate()
                }
            } else if (layer is FillLayer) {
                if (layer.isSelected3 != clearMode) {
                    layer.isSelected3 = clearMode
                    layout.invalidate()
                }
            } else if (layer is BackgroundLayer) {
                if (layer.showHandles != clearMode) {
                    layer.showHandles = clearMode
                    layout.invalidate()
                }
            }
        }
    }
}
