/*
 * Single-method contract that exposes an integer count to callers.
 */
package callbacks

interface Countable {
    fun getCount(): Int
}
