/*
 * Callback contract through which a caller reports a changed float value.
 */
package app.ui.callback

interface FloatChangeListener {
    fun onFloatValueChanged(value: Float)
}
