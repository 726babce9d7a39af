package callbacks

/**
 * The layout listener of a text: told after each layout whether line spacing and alignment mean
 * anything for it (they do for more than one line).
 */
interface LineCountListener {
    fun setLineSpacingAvailable(visible: Boolean)
    fun setAlignmentAvailable(visible: Boolean)
}
