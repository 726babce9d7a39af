/*
 * Builds a GoogleIAPClient bound to the given activity as the BaseBillingClient the billing layer
 * works with.
 */
package com.ixlevia.photostudio.billing.google

import androidx.appcompat.app.AppCompatActivity
import billing.BillingClientFactory
import com.ixlevia.photostudio.billing.base.BaseBillingClient

class GoogleBillingClientFactory : BillingClientFactory {

    override fun createBillingClient(activity: AppCompatActivity): BaseBillingClient {
        return GoogleIAPClient(activity)
    }
}
