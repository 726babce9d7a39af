package callbacks

/**
 * A text's options panel as the text calls it: its text changed, its size changed by touch (the
 * size bar follows), its state changed (the menu follows), and keyboard requests.
 */
interface FragmentCallbacks {
    fun onTextChanged()
    fun onScrollBarValueChanged(scaleFactor: Float, textSize: Float)
    fun onMenuStateChanged()
    fun requestShowKeyboard()
    fun requestHideKeyboard()
}
