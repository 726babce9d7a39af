/*
 * Receives a visibility change as a single Boolean flag.
 */
package callbacks

interface VisibilityListener {
    fun setVisible(visible: Boolean)
}
