/*
 * A billing client factory that builds a GoogleIAPClient for the given activity each time it is
 * called.
 */
package billing

import androidx.appcompat.app.AppCompatActivity
import com.ixlevia.photostudio.billing.base.BaseBillingClient
import com.ixlevia.photostudio.billing.google.GoogleIAPClient

class GoogleBillingClientFactory : BillingClientFactory {
    override fun createBillingClient(activity: AppCompatActivity): BaseBillingClient = GoogleIAPClient(activity)
}
