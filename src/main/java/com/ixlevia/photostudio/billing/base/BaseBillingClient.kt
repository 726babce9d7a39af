/*
 * Base for billing clients that tracks connection state and queues setup listeners until a
 * subclass finishes connecting. Subclasses call notifyListeners after a connect attempt, and each
 * queued listener then hears success or failure once.
 */
package com.ixlevia.photostudio.billing.base

import android.content.Intent
import com.ixlevia.photostudio.billing.base.BillingManager.SetupListener
import java.util.concurrent.CopyOnWriteArrayList

abstract class BaseBillingClient {
    var isConnected: Boolean = false
        protected set
    var state: BillingManager.BillingCallback? = null
        protected set

    protected var setupStarted: Boolean = false
    /**
     * Copy-on-write lets notifyListeners iterate while other calls add listeners.
     */
    private val listeners = CopyOnWriteArrayList<SetupListener>()

    /**
     * Connected clients answer at once. Otherwise connect runs whenever setupStarted is still
     * false, and the listener is queued at most once.
     */
    fun addListener(listener: SetupListener) {
        if (isConnected) {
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
     * Success or failure is read from isConnected. Clearing afterwards means later listeners must
     * go through addListener again.
     */
    protected fun notifyListeners() {
        for (listener in listeners) {
            if (isConnected) {
                listener.onSetupFinished()
            } else {
                listener.onSetupFailed()
            }
        }
        listeners.clear()
    }

    abstract fun connect()

    abstract fun queryPurchases()

    abstract fun purchaseItem(sku: String)

    open fun disconnect() {
        isConnected = false
    }

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        return
    }

}
