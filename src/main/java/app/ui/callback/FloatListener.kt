/*
 * Single-method callback through which a caller pushes a new float value.
 */
package app.ui.callback

interface FloatListener {
    fun onFloatChanged(value: Float)
}
