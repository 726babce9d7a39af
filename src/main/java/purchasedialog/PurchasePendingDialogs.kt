/*
 * Shows a pending-purchase message that names the store. Before that, it removes any fragment
 * tagged SimpleDialog if DialogFactory reports a dialog as showing.
 */
package purchasedialog

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import addons.DialogFactory
import com.ixlevia.lib.R

object PurchasePendingDialogs {

    fun showPurchasePendingDialog(activity: Activity, store: String, storeLink: String) {
        if (DialogFactory.isShowing()) {
            dismissSimpleDialog(activity)
        }

        val message = activity.resources.getString(R.string.msg_purchase_pending, store)
        DialogFactory.builder()
            .setMessageText(message)
            .setNegativeButton(R.string.close)
            .build()
            .show(activity)
    }

    @JvmStatic
    fun dismissSimpleDialog(activity: Activity) {
        // Does nothing when the activity is not an AppCompatActivity or when no fragment has that
        // tag.
        val manager = (activity as? AppCompatActivity)?.supportFragmentManager ?: return
        val fragment = manager.findFragmentByTag("SimpleDialog") ?: return
        // Commits at once and allows state loss, so the removal still goes through after the
        // activity has saved its state.
        manager.beginTransaction().remove(fragment).commitNowAllowingStateLoss()
    }
}
