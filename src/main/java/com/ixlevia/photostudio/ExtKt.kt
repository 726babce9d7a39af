/*
 * Suspending and lazy helpers for views and activities. The keyboard helpers watch the layout
 * changes of a view, or of the activity's content view, and resume once its bottom edge settles or
 * shrinks. Each listener removes itself before resuming, so it fires at most once. The other
 * helpers wait for the next layout or draw pass, look views up lazily by id, or remove a view by
 * id.
 */
package com.ixlevia.photostudio

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.core.view.doOnPreDraw
import kotlin.LazyThreadSafetyMode
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun Activity.awaitActivityKeyboardHide(): Unit {
    val contentView = findViewById<View>(android.R.id.content)
    contentView.awaitKeyboardHide()
}

/**
 * Resumes on the first layout change whose bottom edge equals the previous one, so a pass where
 * the height stays put ends the wait. Cancelling the coroutine detaches the listener.
 */
suspend fun View.awaitKeyboardHide(): Unit {
    suspendCancellableCoroutine<Unit> { cont ->
        val listener = object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // A zero old bottom means the view had no earlier bounds, so the first layout is
                // skipped rather than compared.
                if (oldBottom != 0) {
                    val diff = oldBottom - bottom
                    if (diff == 0) {
                        v?.removeOnLayoutChangeListener(this)
                        cont.resume(Unit)
                    }
                }
            }
        }

        cont.invokeOnCancellation { removeOnLayoutChangeListener(listener) }
        addOnLayoutChangeListener(listener)
    }
}

suspend fun Activity.awaitActivityKeyboardShow(): Int {
    val contentView = findViewById<View>(android.R.id.content)
    return contentView.awaitKeyboardShow()
}

/**
 * Resumes with the new bottom edge in pixels, which callers can use to place content above the
 * keyboard.
 */
suspend fun View.awaitKeyboardShow(): Int {
    return suspendCancellableCoroutine<Int> { cont ->
        val listener = object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                if (oldBottom != 0) {
                    // The keyboard counts as shown once the view shrinks by more than 128dp
                    if (oldBottom - bottom > 128 * resources.displayMetrics.density) {
                        v?.removeOnLayoutChangeListener(this)
                        cont.resume(bottom)
                    }
                }
            }
        }

        // Registered before the listener is added, so a cancellation at any point still removes
        // it.
        cont.invokeOnCancellation { removeOnLayoutChangeListener(listener) }
        addOnLayoutChangeListener(listener)
    }
}

/**
 * Resumes on the next layout change of any kind. Cancellation does not remove the listener here.
 */
suspend fun View.awaitLayout(): Unit {
    suspendCoroutine<Unit> { continuation ->
        addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                v.removeOnLayoutChangeListener(this)
                continuation.resume(Unit)
            }
        })
    }
}

suspend fun View.awaitPreDraw(): Unit {
    suspendCoroutine<Unit> { continuation ->
        doOnPreDraw { continuation.resume(Unit) }
        // Forces a redraw so that a pre-draw pass happens and the one-shot doOnPreDraw callback
        // runs.
        invalidate()
    }
}

/**
 * The lookup runs on first access and its result is cached, so access must come after the content
 * view is set. NONE mode adds no locking, so access belongs on one thread.
 */
fun <T : View> Activity.lazyView(@IdRes id: Int) = lazy(LazyThreadSafetyMode.NONE) {
    findViewById<T>(id)
}

fun ViewGroup.removeViewById(@IdRes id: Int) {
    // Does nothing when no view with this id is found.
    findViewById<View>(id)?.let { removeView(it) }
}
