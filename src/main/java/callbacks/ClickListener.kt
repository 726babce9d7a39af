package callbacks

/**
 * The editor listener of a text: told when the text's close control ends its edit.
 */
interface ClickListener {
    fun onClose()
}
