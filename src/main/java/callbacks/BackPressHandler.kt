/*
 * Single callback invoked on a back press, returning a Boolean result to its caller.
 */
package callbacks

interface BackPressHandler {
    fun onBackPressed(): Boolean
}
