// Stand-in for the Play billing client (com.android.billingclient, 3.x API; not served by any
// registry): receives connection results.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
