/*
 * Connects a store billing client to the app's pack cache. The client reports results through the
 * BillingCallback methods, each verified purchase unlocks its pack in the cache, and the accepted
 * SKUs are posted to registered PurchaseListeners on the main thread. A purchase is verified with
 * PackageLock against its data and signature unless DebugFlags.enabled is set. launchPurchase
 * records the pack and item ids that onPurchasesUpdated later reports in a tracking event, so
 * those ids describe the most recent launch. Restoring in-app purchases or subscriptions also
 * resets the lock state of packs that the store did not report.
 */
package com.ixlevia.photostudio.billing.base;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.core.Lib;
import app.pack.PackManager;
import com.ixlevia.photostudio.data.BasePackage;
import com.ixlevia.photostudio.utils.DebugFlags;
import logging.Logger;
import packagelock.PackageLock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PurchaseManager extends BillingManager implements BillingManager.BillingCallback {

  /**
   * Copy-on-write, so a dispatch loop that runs later on the main thread iterates a snapshot even
   * if listeners are added or removed in the meantime.
   */
  private final CopyOnWriteArrayList<PurchaseListener> listeners = new CopyOnWriteArrayList<>();
  private final PackManager<BasePackage<?>, Object> cache;
  private final Handler mainHandler;
  private final BaseBillingClient billingClient;

  /**
   * Context of the last launchPurchase call, which onPurchasesUpdated reads for tracking; both
   * fields are 0 until a purchase is launched.
   */
  private int packId;
  private int itemId;

  public PurchaseManager(BaseBillingClient billingClient) {
    this.cache = Lib.getDataCache();
    this.mainHandler = new Handler(Looper.getMainLooper());
    this.billingClient = billingClient;

    billingClient.connect();
    billingClient.setState(this);
  }

  /**
   * True when the signature check on the raw purchase data fails or when the store does not mark
   * the purchase as complete; either condition alone rejects the purchase.
   */
  private boolean isUnverified(Purchase2 purchase) {
    return !PackageLock.verify(PackageLock.getInstance(), purchase.getPurchaseData(), purchase.getSignature()) || !purchase.isPurchased();
  }

  private void dispatchFailure() {
    for (PurchaseListener p : listeners) {
      p.onFailure();
    }
  }
  private void dispatchPurchases(List skus, boolean subscription) {
    for (PurchaseListener p : listeners) {
      p.onPurchasesChanged(skus, subscription);
    }
  }

  /**
   * Both notify methods post to the main looper, so listeners always run on the main thread
   * whatever thread the billing client calls back on.
   */
  private void notifyFailure() {
    mainHandler.post(this::dispatchFailure);
  }

  private void notifyPurchases(List<String> skus, boolean subscription) {
    mainHandler.post(() -> dispatchPurchases(skus, subscription));
  }

  @Override
  public void onPurchaseError(int errorCode) {
    com.ixlevia.photostudio.utils.Logger.logInt("response", errorCode);
    com.ixlevia.photostudio.utils.Logger.error(new Exception("Unable to purchase error"));
    notifyFailure();

    Logger.info("unable to purchase %s", errorCode);
  }

  @Override
  public void onAlreadyOwned() {
    Logger.info("purchase already owned");
  }

  /**
   * Handles purchases from a new buy flow. A purchase counts only if its SKU maps to a cached pack
   * and it passes verification, or debug is on. A counted pack is saved only when it was locked,
   * which avoids needless writes.
   */
  @Override
  public void onPurchasesUpdated(List<Purchase2> purchases) {
    List<String> skus = new ArrayList<>();
    boolean isPurchased = false;

    for (Purchase2 p : purchases) {
      BasePackage<?> pack = cache.getPackByName(p.getSku());

      if (pack != null && (DebugFlags.enabled || !isUnverified(p))) {
        skus.add(p.getSku());
        if (pack.isLocked()) {
          pack.setLocked(false);
          cache.savePack(pack);
        }

        isPurchased = true;
      }
    }

    // skus is non-empty here because isPurchased is set only after an add. Example: after
    // purchase("x") packId is 0, so the tracked sku is the bought SKU and itemId is reported as
    // "-1".
    if (isPurchased) {
      int testId = Lib.getMessenger().getInt("TEST_ID");
      String purchasedSku = skus.get(0);
      Map<String, String> params = new HashMap<>();
      params.put("state", "success");
      params.put("purchasedSku", purchasedSku);

      if (packId != 0) {
        params.put("sku", cache.getPack(packId).getSku());
      } else {
        params.put("sku", purchasedSku);
      }

      params.put("itemId", Integer.toString(itemId));

      params.put("testId", Integer.toString(testId));

      Lib.trackEvent("PurchaseV3", params);
      notifyPurchases(skus, true);
    }

    Logger.info("purchases update: size %s, isPurchased %s", purchases.size(), isPurchased);
  }

  /**
   * lockedInapps starts as every regular pack name and loses each SKU the store reports as owned
   * and verified, so what remains after the loop is the set of packs not bought.
   */
  @Override
  public void onInAppPurchasesRestored(List<Purchase2> purchases) {
    List<String> lockedInapps = cache.getRegularNames();
    List<String> skus = new ArrayList<>();
    boolean isPurchased = false;

    for (Purchase2 p : purchases) {
      Logger.info("Purchased pack: %s, isPurchased: %s", p.getSku(), p.isPurchased());
      BasePackage<?> pack = cache.getPackByName(p.getSku());

      if (pack != null && (DebugFlags.enabled || !isUnverified(p))) {
        skus.add(p.getSku());
        lockedInapps.remove(p.getSku());

        // Owning a promoted pack also unlocks every pack in its collection and removes those packs
        // from lockedInapps, so the loop below does not lock them again.
        if (pack.isLocked() || cache.isPromoted(pack.getPackId())) {
          if (cache.isPromoted(pack.getPackId())) {
            Collection<BasePackage<?>> pluginsInPack = cache.getPackCollection(pack.getPackId());
            if (pluginsInPack != null) {
              for (BasePackage<?> pluginWrapper: pluginsInPack) {
                lockedInapps.remove(pluginWrapper.getSku());
                if (pluginWrapper.isLocked()) {
                  pluginWrapper.setLocked(false);
                  cache.savePack(pluginWrapper);
                }
              }
            }
          }
          if (pack.isLocked()) {
            pack.setLocked(false);
            cache.savePack(pack);
          }
        }

        isPurchased = true;
      }
    }

    // packs not bought stay locked unless the cache is loaded and reports otherwise
    boolean shouldLock = !cache.isLoaded() || cache.isTrialMode();
    // Example: with the cache loaded and not in trial mode, shouldLock is false and unbought
    // locked packs are unlocked; before the cache loads, every unbought pack is locked. Only packs
    // whose lock state differs from shouldLock are saved.
    for (String sku : lockedInapps) {
      BasePackage<?> pack = cache.getPackByName(sku);
      if (pack != null && pack.isLocked() != shouldLock) {
        pack.setLocked(shouldLock);
        cache.savePack(pack);
      }
    }

    if (isPurchased) {
      notifyPurchases(skus, false);
    }
  }


  /**
   * Works like the in-app restore, except that every subscription the store does not report as
   * owned and verified is locked, whatever the cache's load or trial state.
   */
  @Override
  public void onSubscriptionsRestored(List<Purchase2> purchases) {
    List<String> skus = cache.getSubNames();
    List<String> skuList = new ArrayList<>();
    boolean isPurchased = false;

    for (Purchase2 p: purchases) {
      Logger.info("Purchased sub: %s, isPurchased: %s", p.getSku(), p.isPurchased());
      BasePackage<?> pack = cache.getPackByName(p.getSku());

      if (pack != null && (DebugFlags.enabled || !isUnverified(p))) {
        skuList.add(p.getSku());
        skus.remove(p.getSku());

        if (pack.isLocked()) {
          pack.setLocked(false);
          cache.savePack(pack);
        }

        isPurchased = true;
      }
    }

    for (String sku: skus) {
      BasePackage<?> pack = cache.getPackByName(sku);

      if (pack != null && !pack.isLocked()) {
        pack.setLocked(true);
        cache.savePack(pack);
      }
    }

    if (isPurchased) {
      notifyPurchases(skuList, true);
    }
  }

  @Override
  public void onPurchaseCanceled() {
    Logger.info("purchase canceled");
  }

  /**
   * The contains check skips duplicates, so a listener is never notified twice for one event.
   */
  @Override
  public void addListener(PurchaseListener listener) {
    if (listeners.contains(listener)) {
      return;
    }

    listeners.add(listener);
  }

  @Override
  public void setSetupListener(SetupListener listener) {
    billingClient.addListener(listener);
  }

  @Override
  public boolean isReady() {
    return billingClient.isConnected();
  }

  @Override
  public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    billingClient.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Clears the listeners of both the manager and the client. An exception from the client is
   * caught and logged only when debug is on, so it does not escape dispose.
   */
  @Override
  public void dispose() {
    listeners.clear();

    try {
      billingClient.clearListeners();
    } catch (Exception e) {
      if (DebugFlags.enabled) {
        Logger.error(e, "::::Error");
      }
    }
  }

  /**
   * Stores the ids before starting the flow because the result arrives later in
   * onPurchasesUpdated, which reads them; the next launch overwrites them.
   */
  @Override
  public void launchPurchase(String packName, int packId, int itemId) {
    this.packId = packId;
    this.itemId = itemId;

    billingClient.purchaseItem(packName);
  }

  @Override
  public void queryPurchases() {
    billingClient.queryPurchases();
  }

  @Override
  public void removeListener(PurchaseListener listener) {
    if (!listeners.contains(listener)) {
      return;
    }

    listeners.remove(listener);
  }
}
