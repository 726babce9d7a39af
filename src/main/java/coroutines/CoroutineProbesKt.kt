/*
 * Pass-through coroutine probe hooks: creation returns its continuation unchanged, and the other
 * two do nothing.
 */
package coroutines

import kotlin.coroutines.Continuation

fun <T> probeCoroutineCreated(completion: Continuation<T>): Continuation<T> = completion

// No-op probe hooks.
fun probeCoroutineResumed(frame: Continuation<*>) {
}

fun probeCoroutineFrame(frame: Continuation<*>) {
}
