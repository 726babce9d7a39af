// Stand-in for the Play billing client (com.android.billingclient, 3.x API; not served by any
// registry): receives sku details query results.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
