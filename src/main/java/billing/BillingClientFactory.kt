/*
 * Declares the contract for building a billing client bound to an activity.
 */
package billing

import androidx.appcompat.app.AppCompatActivity
import com.ixlevia.photostudio.billing.base.BaseBillingClient

interface BillingClientFactory {
    fun createBillingClient(activity: AppCompatActivity): BaseBillingClient
}
