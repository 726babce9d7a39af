package callbacks

/**
 * Implementers receive pause and resume notifications through these two calls.
 */
interface Pausable {
    fun onPause2()
    fun onResume2()
}
