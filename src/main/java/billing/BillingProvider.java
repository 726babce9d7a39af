package billing;

import com.ixlevia.photostudio.billing.base.BillingManager;

/**
 * Implemented by activities that own a billing manager, so their fragments and dialogs can start
 * purchases through it.
 */
public interface BillingProvider {
    BillingManager getBillingManager();
}
