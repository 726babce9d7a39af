package com.ixlevia.photostudio.utils

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * The editor screen that is open now: attached in its onCreate, ready once onCreated is called,
 * let go in onDestroy (only by the screen that holds it).
 */
object ActivityHelper {
    private var current: WeakReference<Activity>? = null
    var isReady = false
        private set

    fun attach(activity: Activity) {
        current = WeakReference(activity)
        isReady = false
    }

    fun onCreated(activity: Activity) {
        if (current?.get() === activity) isReady = true
    }

    fun detach(activity: Activity) {
        if (current?.get() === activity) {
            current = null
            isReady = false
        }
    }
}
