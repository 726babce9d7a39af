package com.ixlevia.photostudio.billing.base

import android.content.Intent
import java.util.concurrent.CopyOnWriteArrayList

abstract class BaseBillingClient {
    var connected: Boolean = false
        protected set
    var state: BillingManager.BillingCallback? = null
        protected set

    protected var setupStarted: Boolean = false
    private val listeners = CopyOnWriteArrayList<SetupListener>()

    /**
     * When connected, the listener is told at once and never stored. Otherwise it is queued at
     * most once, and connect() starts only if setup has not begun.
     */
    fun addListener(listener: SetupListener) {
        if (connected) {
            listener.onSetupFinished()
        } else {

            if (!setupStarted) {
                connect()
            }

            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }
        }
    }

    open fun clearListeners() {
        listeners.clear()
    }

    /**
     * Each queued listener gets the current outcome, then the queue is emptied, so no listener is
     * notified twice.
     */
    protected fun notifyListeners() {
        for (listener in listeners) {
            if (connected) {
                listener.onSetupFinished()
            } else {
                listener.onSetupFailed()
            }
        }
        listeners.clear()
    }

    abstract fun connect()

    abstract fun queryPurchases2()

    abstract fun launchPurchaseFlow(sku: String?)

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        return
    }

}
