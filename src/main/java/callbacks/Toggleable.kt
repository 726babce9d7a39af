/*
 * Single-method contract for switching a component on or off with a Boolean.
 */
package callbacks

interface Toggleable {
    fun setEnabled(value: Boolean)
}
