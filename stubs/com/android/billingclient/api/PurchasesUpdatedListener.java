// Stand-in for the Play billing client (com.android.billingclient, 3.x API; not served by any
// registry): receives purchase flow results.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
