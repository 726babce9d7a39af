/*
 * Links a coroutine frame to its caller frame and an optional stack trace element.
 */
package coroutines

interface CoroutineFrame {
    val callerFrame: CoroutineFrame?

    fun getStackTraceElement(): StackTraceElement?
}
