// Stand-in for the Play billing client (com.android.billingclient, 3.x API; not served by any
// registry): receives acknowledge results.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
