/*
 * Callback told when a layer changes, accepting layers of any type arguments.
 */
package app.ui.callback

import com.ixlevia.posters.ui.layer.Layer

interface LayerListener {
    fun onLayerChanged(layer: Layer<*, *>)
}
