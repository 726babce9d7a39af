package callbacks

/**
 * A host that keeps an undo history for the options panel's buttons; it hears when the panel's
 * controls were built again, so it can show the buttons' state.
 */
interface UndoRedoListener {
    fun onUndo()
    fun onRedo()
    fun onControlsRebuilt()
}
