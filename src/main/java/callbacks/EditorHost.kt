package callbacks

/**
 * An editor screen that hands its option fragments the element being edited (a sticker view or a
 * text component); null when nothing is selected.
 */
interface EditorHost {
    fun getSelectedComponent(): Any?

    /**
     * The element selected before the current one; hosts that keep none answer null.
     */
    fun getPreviousComponent(): Any? = null
}
