/*
 * Declares the pause and destroy callbacks an implementer receives.
 */
package activity

interface ActivityListener {
    fun onPause()

    fun onDestroy()
}
