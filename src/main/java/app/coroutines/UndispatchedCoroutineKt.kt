/*
 * Runs suspend blocks directly on the calling thread, without dispatching, up to their first
 * suspension. Each start function reports creation to the debug probes and runs the block in
 * place. If the block returns at once or throws, the function resumes the completion with that
 * outcome. A suspended block resumes the completion later by itself. The ScopeCoroutine variants
 * instead hand the outcome back to their caller. They complete the scope coroutine once and
 * rethrow its failures. One of them lets a timeout raised for the scope itself pass as the block's
 * own result.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.coroutines

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.recoverStackTrace
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

internal fun <T> startUndispatched(
    block: suspend () -> T,
    completion: Continuation<T>
) {
    // probeCoroutineCreated returns completion unchanged unless a debug probe wraps it, and the
    // returned continuation is the one resumed below.
    val actualCompletion = probeCoroutineCreated(completion)
    val result = try {
        block.startCoroutineUninterceptedOrReturn(actualCompletion)
    } catch (e: Throwable) {
        actualCompletion.resumeWith(Result.failure(e))
        return
    }
    // COROUTINE_SUSPENDED means the block will resume actualCompletion itself later, so resuming
    // it here as well would complete it twice.
    if (result !== COROUTINE_SUSPENDED) {
        actualCompletion.resumeWith(Result.success(result as T))
    }
}

internal fun <R, T> startUndispatchedWithReceiver(
    block: suspend R.() -> T,
    receiver: R,
    completion: Continuation<T>
) {
    val actualCompletion = probeCoroutineCreated(completion)
    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
    } catch (e: Throwable) {
        actualCompletion.resumeWith(Result.failure(e))
        return
    }
    if (result !== COROUTINE_SUSPENDED) {
        actualCompletion.resumeWith(Result.success(result as T))
    }
}

internal fun <R, T> startUndispatchedWithReceiverInContext(
    block: suspend R.() -> T,
    receiver: R,
    completion: Continuation<T>
) {
    val actualCompletion = probeCoroutineCreated(completion)
    val result = try {
        // The block runs with the thread context elements of the completion's context installed
        val context = completion.context
        val oldValue = updateThreadContext(context, null)
        try {
            block.startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
        } finally {
            // Restoring in finally puts the caller's thread-local values back whether the block
            // returns, suspends or throws.
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        actualCompletion.resumeWith(Result.failure(e))
        return
    }
    if (result !== COROUTINE_SUSPENDED) {
        actualCompletion.resumeWith(Result.success(result as T))
    }
}

internal fun <T, R> ScopeCoroutine<T>.startUndispatchedOrReturn(receiver: R, block: suspend R.() -> T): Any? {
    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        // A throw becomes an exceptional state so it goes through makeCompletingOnce like any
        // other result and the job records the failure.
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = makeCompletingOnce(result)
    // The scope still has active children, so it finishes later by resuming uCont, and the caller
    // must suspend meanwhile.
    if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    if (state is CompletedExceptionally) {
        val exception = state.cause
        // The failure is rethrown to the caller after recoverStackTrace is applied with uCont.
        throw recoverStackTrace(exception, uCont)
    }
    // unboxState unwraps a value the job may keep boxed in its state.
    return state.unboxState()
}

internal fun <T, R> ScopeCoroutine<T>.startUndispatchedOrReturnIgnoreTimeout(receiver: R, block: suspend R.() -> T): Any? {
    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = makeCompletingOnce(result)
    when {
        state === COMPLETING_WAITING_CHILDREN -> return COROUTINE_SUSPENDED
        state is CompletedExceptionally -> {
            val cause = state.cause
            // Any cause other than a timeout raised for this very coroutine is rethrown, for
            // example a timeout from an outer scope or a plain exception.
            if (cause !is TimeoutCancellationException || cause.coroutine !== this) {
                throw recoverStackTrace(cause, uCont)
            }
            // The block threw on its own, so its own exception takes precedence over the timeout.
            if (result is CompletedExceptionally) {
                throw recoverStackTrace(result.cause, uCont)
            }
            // Timed out by this very coroutine: the block's own result is returned
            return result
        }
        else -> return state.unboxState()
    }
}
