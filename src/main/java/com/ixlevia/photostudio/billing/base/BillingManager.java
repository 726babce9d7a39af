/*
 * Defines the abstract billing contract the app talks to: an implementation connects to a store,
 * launches and queries purchases, and reports results through the nested listener and callback
 * interfaces. Purchase2 carries one store purchase with its raw data and signature for
 * verification, PurchaseListener receives accepted SKUs or a failure, and SetupListener receives
 * the result of connection setup.
 */
package com.ixlevia.photostudio.billing.base;

import android.content.Intent;

import java.util.List;

public abstract class BillingManager {
  public enum PurchaseState {
    UNDEFINED, PURCHASED, PENDING
  }

  public abstract void addListener(PurchaseListener listener);

  public abstract void setSetupListener(SetupListener listener);

  public abstract void queryPurchases();

  public abstract boolean isReady();

  public abstract void removeListener(PurchaseListener listener);

  public abstract void handleActivityResult(int requestCode, int resultCode, Intent data);

  public abstract void dispose();

  /**
   * Starts a purchase with no pack context by passing 0 as packId and -1 as itemId to
   * launchPurchase.
   */
  public void purchase(String packSku) {
    launchPurchase(packSku, 0, -1);
  }

  public abstract void launchPurchase(String packName, int packId, int itemId);

  public interface PurchaseListener {
    void onPurchasesChanged(List<String> skus, boolean subscription);
    void onFailure();
  }

  public interface BillingCallback {
    void onPurchaseError(int errorCode);
    void onPurchasesUpdated(List<Purchase2> purchases);
    void onInAppPurchasesRestored(List<Purchase2> purchases);
    void onSubscriptionsRestored(List<Purchase2> purchases);
    void onAlreadyOwned();
    void onPurchaseCanceled();
  }

  public interface SetupListener {
    void onSetupFinished();
    void onSetupFailed();
  }

  /**
   * Read-only record of one store purchase, with no setters. purchaseData and signature are kept
   * together so a caller can check the data against the signature, and purchased says whether the
   * store reports the purchase as complete.
   */
  public static class Purchase2 {
    private String sku;
    private String purchaseData;
    private String signature;
    private boolean purchased;

    public Purchase2(String sku, String purchaseData, String signature, boolean purchased) {
      this.sku = sku;
      this.purchaseData = purchaseData;
      this.signature = signature;
      this.purchased = purchased;
    }

    public String getSignature() {
      return signature;
    }

    public String getPurchaseData() {
      return purchaseData;
    }

    public String getSku() {
      return sku;
    }

    public boolean isPurchased() {
      return purchased;
    }
  }

  public interface PurchaseStateListener {
    void onPurchaseStateChanged(PurchaseState state);
  }
}
