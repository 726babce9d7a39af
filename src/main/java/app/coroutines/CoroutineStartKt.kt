/*
 * Starts coroutines through the completion context's interceptor using cancellable resumption. Any
 * exception thrown while creating, intercepting or resuming is sent to the completion as a failure
 * instead of escaping to the caller. The two start functions first build the coroutine
 * uninterceptedly, while resumeSafely does the same for an existing Unit continuation.
 */
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted

import kotlinx.coroutines.internal.resumeCancellableWith

public fun <T> (suspend () -> T).startCoroutineSafely(completion: Continuation<T>) {
    try {
        // Interception wraps the freshly created coroutine, so its first resume goes through the
        // completion context's dispatcher.
        val coroutine = this.createCoroutineUnintercepted(completion).intercepted()
        coroutine.resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        completion.resumeWith(Result.failure(e))
    }
}

public fun <R, T> (suspend R.() -> T).startCoroutineSafely(
    receiver: R,
    completion: Continuation<T>,
    onCancellation: ((cause: Throwable) -> Unit)? = null
) {
    try {
        val coroutine = this.createCoroutineUnintercepted(receiver, completion).intercepted()
        // onCancellation, when non-null, is handed to the cancellable resume along with the start
        // signal.
        coroutine.resumeCancellableWith(Result.success(Unit), onCancellation)
    } catch (e: Throwable) {
        completion.resumeWith(Result.failure(e))
    }
}

public fun Continuation<Unit>.resumeSafely(completion: Continuation<*>) {
    try {
        this.intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        completion.resumeWith(Result.failure(e))
    }
}
