/*
 * Builds the billing manager for an activity and attaches a listener that turns reported purchases
 * into unlocked packs in the data cache. Each SKU is resolved either through the pack registry,
 * where one SKU can cover several inner packages, or directly by pack name. After that, a flag is
 * stored through the messenger under IS_WAS_IAP.
 */
package app.editor;

import androidx.appcompat.app.AppCompatActivity;

import com.ixlevia.photostudio.billing.base.BillingManager;
import com.ixlevia.photostudio.data.BasePackage;

import model.EffectPack;

import app.core.Lib;

import billing.BillingManagerFactoryKt;

import java.util.List;

public class BillingHelper {

    /**
     * Creates the billing manager for the activity and registers a listener
     * that unlocks purchased packs
     */
    public static BillingManager createBillingManager(AppCompatActivity activity) {

        BillingManager manager = BillingManagerFactoryKt.createBillingManager(activity);

        // Observe for purchase changes
        manager.addListener(new BillingManager.PurchaseListener() {
            @Override
            public void onPurchasesChanged(List<String> skus, boolean logPurchases) {
                for (String sku : skus) {
                    // A registry SKU unlocks every inner package of its effect pack. The else
                    // branch expects the SKU to name a pack in the data cache.
                    if (PackRegistry.getInstance().hasPack(sku)) {
                        EffectPack pack = PackRegistry.getInstance().getPackByKey(sku);
                        if (pack != null) {
                            for (BasePackage p : pack.getPacks()) {
                                Lib.getDataCache().getPack(p.getPackId()).setLocked(false);
                            }
                        }
                    } else {
                        Lib.getDataCache().getPackByName(sku).setLocked(false);
                    }
                }
                if (!skus.isEmpty() || logPurchases) {
                    Lib.getMessenger().putString("IS_WAS_IAP", "1");
                }
            }

            @Override
            public void onFailure() {
            }
        });

        return manager;
    }

}
