/*
 * Single-method contract for objects that can reset the state they hold.
 */
package callbacks

interface Clearable {
    fun clearState()
}
