/*
 * Builds a BillingManager by wrapping, in a PurchaseManager, the billing client that Lib's billing
 * factory creates for the activity.
 */
package billing

import androidx.appcompat.app.AppCompatActivity
import com.ixlevia.photostudio.billing.base.BillingManager
import com.ixlevia.photostudio.billing.base.PurchaseManager
import app.core.Lib

fun createBillingManager(activity: AppCompatActivity): BillingManager =
    PurchaseManager(Lib.getBilling().createBillingClient(activity))
