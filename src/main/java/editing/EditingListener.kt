package editing

/**
 * A context asked to open text editing after a double tap on a text layer.
 */
interface EditingListener {
    fun onTextEditRequested()
}
