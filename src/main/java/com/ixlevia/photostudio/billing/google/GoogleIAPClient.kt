/*
 * Wraps the Play Billing client for one activity. connect() opens the service connection and
 * registers for lifecycle events; once setup finishes it restores in-app and subscription
 * purchases, refreshes the stored prices and notifies listeners. A purchase starts in
 * purchaseItem, which first checks the SKU's current state and then either shows the pending-order
 * dialog or queries details and launches the billing flow; results come back through
 * onPurchasesUpdated. Purchases are reported to the inherited state listener as Purchase2 values
 * and then acknowledged, while pending ones are saved in the billing database until a later
 * restore sees them completed. Background work runs on one supervisor scope that disconnect()
 * cancels, so coroutines launched after that do not run.
 */
package com.ixlevia.photostudio.billing.google

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.ixlevia.lib.R
import com.ixlevia.photostudio.billing.base.BaseBillingClient
import com.ixlevia.photostudio.billing.base.BillingManager
import com.ixlevia.photostudio.billing.base.BillingManager.Purchase2
import com.ixlevia.photostudio.billing.db.BillingDatabase
import com.ixlevia.photostudio.data.BasePackage
import com.ixlevia.photostudio.utils.DebugFlags
import com.ixlevia.photostudio.utils.Logger
import com.ixlevia.photostudio.utils.SystemUtils
import app.core.Lib
import evlaro.ProductInfo
import evlaro.SkuDetails2
import logging.Logger as DebugLog
import purchasedialog.PurchasePendingDialogs
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Registered as the billing client's purchase listener and as a lifecycle observer of the same
 * activity it launches billing flows from.
 */
class GoogleIAPClient(private val activity: AppCompatActivity) : BaseBillingClient(), PurchasesUpdatedListener,
        LifecycleEventObserver {
    /**
     * Holds the latest lifecycle event seen. Lifecycle.Event orders CREATE, START, RESUME, PAUSE
     * before STOP, so the check in onPurchasesUpdated allows the dialog in any of those four
     * states.
     */
    private var lifecycleEvent = Lifecycle.Event.ON_CREATE
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the others that share this
     * scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Play Billing requires enablePendingPurchases before build; the listener is this object, so
     * flow results arrive in onPurchasesUpdated.
     */
    private val billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build()
    private val productCatalog = Lib.getDataCache<BasePackage<*>, Any>()

    /**
     * Installed in launched coroutines so uncaught exceptions are logged instead of propagating.
     */
    private val errorHandler = CoroutineErrorHandler(CoroutineExceptionHandler)
    /**
     * Opened lazily, so the database is created on first use inside a background coroutine.
     */
    private val db: BillingDatabase by lazy {
        BillingDatabase.getInstance(Lib.getAppContext())
    }

    /**
     * Only purchases that are PURCHASED and not yet acknowledged qualify; pending ones wait until
     * a later query or update shows them completed. The acknowledge results are only logged.
     */
    private fun acknowledgePurchases(purchases: List<Purchase>) {
        val toAcknowledge = mutableListOf<Purchase>()
        for (purchase in purchases) {
            if (!purchase.isAcknowledged && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                toAcknowledge.add(purchase)
            }
        }
        if (toAcknowledge.isNotEmpty()) {
            scope.launch(Dispatchers.IO) {
                for (purchase in toAcknowledge) {
                    val acknowledgeParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                    billingClient.acknowledgePurchase(acknowledgeParams) { result ->
                        DebugLog.log("purchase ${purchase.sku} acknowledged: ${result.responseCode == BillingClient.BillingResponseCode.OK}")
                    }
                }
            }
        }
    }

    /**
     * On an emulator this reports support unconditionally; otherwise the client must be ready and
     * report the SUBSCRIPTIONS feature as OK.
     */
    private fun checkSubscriptionSupport() = SystemUtils.isEmulator() || billingClient.run {
        isReady && isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).responseCode == BillingClient.BillingResponseCode.OK
    }

    private fun requestPurchaseFlow(sku: String) {
        try {
            // The SKU type is chosen by catalog membership: a SKU listed in subNames is queried as
            // SUBS, any other as INAPP.
            val type = if (productCatalog.subNames.contains(sku)) BillingClient.SkuType.SUBS else BillingClient.SkuType.INAPP
            val queryParams = SkuDetailsParams.newBuilder().setSkusList(listOf(sku)).setType(type).build()
            billingClient.querySkuDetailsAsync(queryParams) { billingResult, skuDetailsList ->
                launchBillingFlowWithDetails(billingResult, skuDetailsList)
            }
        } catch (e: Exception) {
            // Only exceptions thrown while building or sending the query are caught here; the
            // async callback runs outside this try.
            DebugLog.error(e)
            Logger.error(e)
        }
    }

    private fun launchBillingFlowWithDetails(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?) {
        // A non-OK code or an empty list ends the flow with no callback to the listener. Only the
        // first detail is used because the query asked for a single SKU.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && !skuDetailsList.isNullOrEmpty()) {
            val flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.first()).build()
            billingClient.launchBillingFlow(activity, flowParams)
        }
    }

    private fun querySkuDetails(skuList: List<String>, @BillingClient.SkuType skuType: String) {
        val skuDetailsParams = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(skuType).build()
        billingClient.querySkuDetailsAsync(skuDetailsParams) { billingResult, skuDetailsList ->
            storeSkuDetails(billingResult, skuDetailsList)
        }
    }

    private fun storeSkuDetails(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?) {
        // Prices are written in the IO dispatcher; micros are millionths of the currency unit, so
        // 990000 means 0.99.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && !skuDetailsList.isNullOrEmpty()) {
            scope.launch(Dispatchers.IO) {
                db.skuDetailsDao().updatePrices(skuDetailsList.map { SkuDetails2(it.sku, it.price, it.priceAmountMicros) })
            }
        }
    }

    private fun handlePurchaseState(sku: String, state: BillingManager.PurchaseState) {
        // PENDING opens the order-history dialog instead of a new flow; PURCHASED and UNDEFINED
        // both go to the purchase flow.
        if (state == BillingManager.PurchaseState.PENDING) openPlayStoreOrderHistory() else requestPurchaseFlow(sku)
    }

    /**
     * Called from queryPurchases inside the scope, so the synchronous queryPurchases call stays
     * off the main thread.
     */
    private fun queryInAppPurchases() {
        if (!billingClient.isReady) return
        val result = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            DebugLog.log("queryInAppPurchases OK")
            // Pending purchases are included in the restored list with the purchased flag false.
            result.purchasesList?.let { purchases ->
                state?.onInAppPurchasesRestored(purchases.map {
                    Purchase2(it.sku, it.originalJson, it.signature, it.purchaseState == Purchase.PurchaseState.PURCHASED)
                })
                acknowledgePurchases(purchases)
                // Runs on the calling coroutine thread, since the database calls here are not
                // wrapped in a dispatcher switch.
                removePendingPurchasesFromDatabase(purchases)
            }
        }
    }

    private fun querySubsPurchases() {
        // When subscriptions are not supported the restore is skipped with no callback.
        if (!billingClient.isReady || !checkSubscriptionSupport()) return
        val result = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            DebugLog.log("querySubsPurchases OK")
            result.purchasesList?.let { purchases ->
                state?.onSubscriptionsRestored(purchases.map {
                    Purchase2(it.sku, it.originalJson, it.signature, it.purchaseState == Purchase.PurchaseState.PURCHASED)
                })
                acknowledgePurchases(purchases)
            }
        } else Logger.error(Exception("Query purchases error: code ${result.responseCode}"))
    }

    /**
     * Stored entries are matched by SKU. Example: the list holds A as PURCHASED and B as PENDING
     * and the store has rows for A and B, so only A's row is deleted and B stays until it
     * completes.
     */
    private fun removePendingPurchasesFromDatabase(list: List<Purchase>) {
        val purchasedSkuList = list.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }.map { it.sku }
        val productStore = db.purchaseDao()
        val skuDetailsListFromDatabase = productStore.fetchProducts(list.map { it.sku }).asSequence()
        // stored pending entries whose purchase has completed
        val purchasedEntities = skuDetailsListFromDatabase.filter { purchasedSkuList.contains(it.sku) }.toList()
        if (purchasedEntities.isNotEmpty()) db.purchaseDao().deleteProducts(purchasedEntities)
    }

    private fun openPlayStoreOrderHistory() {
        PurchasePendingDialogs.showPurchasePendingDialog(activity, "Play Store",
                "https://play.google.com/store/account/orderhistory")
    }

    fun obtainProductInfo() {
        // Nothing is queried until setup has reported a connection.
        if (!isConnected) return
        scope.launch(errorHandler) {
            val inAppItems = productCatalog.getRegularNames()
            // Each non-empty group is queried separately because a details request carries a
            // single SKU type.
            if (inAppItems.isNotEmpty()) querySkuDetails(inAppItems, BillingClient.SkuType.INAPP)
            val subItems = productCatalog.getSubNames()
            if (subItems.isNotEmpty()) querySkuDetails(subItems, BillingClient.SkuType.SUBS)
        }
    }

    fun queryInAppPurchaseState(sku: String, callback: BillingManager.PurchaseStateListener) {
        scope.launch(errorHandler) {
            // Only INAPP purchases are searched, so a subscription SKU finds no match and is
            // reported as UNDEFINED.
            val result = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
            if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                callback.onPurchaseStateChanged(BillingManager.PurchaseState.UNDEFINED)
                return@launch
            }
            val purchases = result.purchasesList
            val purchaseInfo = purchases?.firstOrNull { it.sku == sku }
            // The found and not-found paths switch to the main thread before calling back.
            if (purchases.isNullOrEmpty() || purchaseInfo == null) {
                withContext(Dispatchers.Main) {
                    callback.onPurchaseStateChanged(BillingManager.PurchaseState.UNDEFINED)
                }
            } else {
                val state = when (purchaseInfo.purchaseState) {
                    Purchase.PurchaseState.PURCHASED -> BillingManager.PurchaseState.PURCHASED
                    Purchase.PurchaseState.PENDING -> BillingManager.PurchaseState.PENDING
                    else -> BillingManager.PurchaseState.UNDEFINED
                }
                withContext(Dispatchers.Main) {
                    callback.onPurchaseStateChanged(state)
                }
            }
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Recorded here and read when deciding whether the pending dialog may be shown.
        lifecycleEvent = event
    }

    override fun connect() {
        DebugLog.log("connect")
        // Marks a connection attempt in progress; it is cleared when setup finishes or the service
        // disconnects.
        setupStarted = true
        // billing client establish connection to the Google Play
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                setupStarted = false
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // isConnected must be set before queryPurchases and obtainProductInfo, because
                // both return early when it is false.
                isConnected = SystemUtils.isEmulator() || billingResult.responseCode == BillingClient.BillingResponseCode.OK
                DebugLog.log("isReady: $isConnected")
                // Publishes subscription support for other code through the messenger under this
                // key.
                Lib.getMessenger().putBoolean("BILLING_SUB_SUPPORTED", checkSubscriptionSupport())
                queryPurchases()
                obtainProductInfo()
                notifyListeners()
                setupStarted = false
                // The billing callback may not run on the UI thread, so the toast is posted to it.
                if (!isConnected) activity.runOnUiThread {
                    Toast.makeText(activity, R.string.billing_not_supported, Toast.LENGTH_SHORT).show()
                }
            }
        })
        activity.lifecycle.addObserver(this)
    }

    override fun disconnect() {
        super.disconnect()
        try {
            DebugLog.log("disconnect")
            // endConnection is only called on a ready client, and any exception is logged so
            // cleanup continues.
            if (billingClient.isReady) {
                billingClient.endConnection()
            }
        } catch (e: Exception) {
            DebugLog.error(e)
        }
        scope.cancel()
        setupStarted = false
        // Clearing the listener makes later billing callbacks no-ops, because every call on it
        // goes through a null-safe access.
        state = null
        activity.lifecycle.removeObserver(this)
    }

    override fun purchaseItem(sku: String) {
        DebugLog.log("purchaseItem $sku")
        // With the premium debug flag the store is bypassed: after 3000 ms a purchased Purchase2
        // with empty JSON and signature is reported, through both restore callbacks for a
        // subscription SKU and through onPurchasesUpdated otherwise.
        if (DebugFlags.IS_PREMIUM) {
            state?.let { s ->
                scope.launch(errorHandler) {
                    delay(3000)
                    val items = listOf(Purchase2(sku, "", "", true))
                    if (productCatalog.getSubNames().contains(sku)) {
                        s.onSubscriptionsRestored(items)
                        s.onInAppPurchasesRestored(items)
                    } else s.onPurchasesUpdated(items)
                }
            }
        } else queryInAppPurchaseState(sku) { handlePurchaseState(sku, it) }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> if (purchases != null) {
                // check whether any of the purchases is in the pending state
                val anyPending = purchases.any { it.purchaseState == Purchase.PurchaseState.PENDING }
                if (anyPending) {
                    // Only pending purchases are saved, so removePendingPurchasesFromDatabase can
                    // clear them once a restore sees them purchased.
                    val entityList = purchases.filter { it.purchaseState == Purchase.PurchaseState.PENDING }
                        .map { ProductInfo(it.sku, it.purchaseState) }
                    if (entityList.isNotEmpty()) {
                        scope.launch(Dispatchers.IO) {
                            db.purchaseDao().saveProducts(entityList)
                        }
                    }
                }

                // The dialog is skipped once the activity has reached ON_STOP or later.
                if (lifecycleEvent < Lifecycle.Event.ON_STOP) {
                    scope.launch(Dispatchers.Main) {
                        if (anyPending) openPlayStoreOrderHistory()
                    }
                }
                // Every purchase in the update is reported, pending ones with the purchased flag
                // false, before acknowledgement is started.
                state?.onPurchasesUpdated(purchases.map {
                    Purchase2(it.sku, it.originalJson, it.signature, it.purchaseState == Purchase.PurchaseState.PURCHASED)
                })
                acknowledgePurchases(purchases)
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> state?.onPurchaseCanceled()
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> state?.onAlreadyOwned()
            else -> state?.onPurchaseError(billingResult.responseCode)
        }
    }

    override fun queryPurchases() {
        if (!isConnected) return
        // Both queries run in order in one coroutine, so an exception in the in-app query stops
        // the subscription query.
        scope.launch(errorHandler) {
            queryInAppPurchases()
            querySubsPurchases()
        }
    }

    /**
     * Constructed with the CoroutineExceptionHandler key, so the coroutine context treats it as
     * the exception handler.
     */
    private class CoroutineErrorHandler(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            DebugLog.error(exception)
            Logger.error(exception)
        }
    }
}
