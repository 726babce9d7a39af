package billing

import androidx.appcompat.app.AppCompatActivity
import com.ixlevia.photostudio.billing.base.BillingManager
import com.ixlevia.photostudio.billing.base.PurchaseManager
import app.core.Lib

object BillingManagerFactory {

    @JvmStatic
    fun createBillingManager(activity: AppCompatActivity): BillingManager =
        PurchaseManager(Lib.billing.createBillingClient(activity))
}
