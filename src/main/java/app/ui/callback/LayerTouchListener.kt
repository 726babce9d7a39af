/*
 * Callback for a touch on a layer; the motion event may be null.
 */
package app.ui.callback

import android.view.MotionEvent
import com.ixlevia.posters.ui.layer.Layer

interface LayerTouchListener {
    fun onLayerTouch(layer: Layer<*, *>, ev: MotionEvent?)
}
