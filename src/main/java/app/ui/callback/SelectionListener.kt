/*
 * Callback for a new selection; isEmpty defaults to false when left out.
 */
package app.ui.callback

interface SelectionListener<T> {
    fun onSelectionChanged(selectedItem: T, isEmpty: Boolean = false)
}
