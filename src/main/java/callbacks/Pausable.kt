package callbacks

/**
 * The sticker options panel's add and clone buttons reach the editor through these two calls: the
 * first opens the sticker picker, the second deselects the sticker.
 */
interface Pausable {
    fun onAddStickerRequested()
    fun onDeselectRequested()
}
