package com.nornera.android.ads.private_;

import android.content.Context;
import android.os.Bundle;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.core.ClickUrls;
import com.nornera.android.ads.models.BaseAdvertisement;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.LogTag;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.IntentFactory;
import com.nornera.android.core.util.Validator;

/**
 * Controller class for ad clicks. Depending on the clickUrls given, will try to perform a deeplink action and fallback to its URL.
 */
public class AdClickHandler {

  private static final String TAG = LogTag.of(AdClickHandler.class);
  /**
   * A single static factory is shared by all callers through getFactory.
   */
  private static ClickActionFactory FACTORY = new ClickActionFactory();
  private BaseAdvertisement ad;
  private ClickUrls adClickUrl;
  private String lastOpenUrl;

  protected AdClickHandler(BaseAdvertisement ad, ClickUrls adClickUrl) {
    this.ad = ad;
    this.adClickUrl = adClickUrl;
  }

  /**
   * UrlHandler takes precedence over an external intent. The opened url is recorded here and on
   * the click urls.
   */
  private void openUrl(Context context, String url) {
    //the internal url handler has priority over a regular intent
    if(UrlHandler.canHandle(context, url)) {
      UrlHandler.handle(context, url);
    }
    else {
      context.startActivity(IntentFactory.createIntent(context, url));
    }

    lastOpenUrl = url;

    adClickUrl.setLastOpenUrl(lastOpenUrl);
  }


  //side effect inducer
  public boolean performClick(Context context) {
    // performClick opens the content. startClick runs the same checks without opening anything and
    // returns the same result.
    return performAction(context, true);
  }

  public static boolean startClick(Context context, BaseAdvertisement ad, ClickUrls adClickUrl) {
    return new AdClickHandler(ad, adClickUrl).performAction(context, false);
  }

  /**
   * A deeplink is preferred when something can handle it. Returns false only when neither the
   * deeplink nor the url can be handled and the in-app path does not apply.
   */
  private boolean performAction(Context context, boolean actionEnabled) {
    if(actionEnabled) {
      DevLogger.i("Performing ad click action");
    }

    // Being able to handle the deeplink is more important 
    if (adClickUrl.getDeeplink() != null && canHandleUrl(context, adClickUrl.getDeeplink())) {
      if (actionEnabled) {
        openUrl(context, adClickUrl.getDeeplink());
      }
    }
    // In case device has no app capable to accommodate the deeplink, fallback to the regular url.
    else {
      if (adClickUrl.getDeeplink() != null && actionEnabled) {
        DevLogger.i("No activity found to handle the deeplink '" + adClickUrl.getDeeplink() + "'. Regular content will be shown.");
      }

      // If should not use the external browser, only a browser app can handle the url, and Android is older than 28
      if(Validator.isValidHttpUrl(adClickUrl.getUrl()) && !ad.shouldUseExternalBrowser() && Device.canHandleIntentForUriOnlyOnBrowserApp(context, adClickUrl.getUrl()) && !Validator.isAboveOrEqualsAndroid28()) {
        if (actionEnabled) {
          AdActivity.startActivity(context, ClickRequestBuilder.create(adClickUrl.getUrl(), ad).build());
          // On this path only this handler's lastOpenUrl is updated, not the one on the click
          // urls.
          lastOpenUrl = adClickUrl.getUrl();
        }
      }
      // otherwise open the url with whatever can handle it
      else {
        if (!canHandleUrl(context, adClickUrl.getUrl())) {
          if (actionEnabled) {
            DevLogger.i("Click not performed. No activity found to handle the ad url: '" + adClickUrl.getUrl() + "'");
          }

          return false;
        }

        else {
          if(actionEnabled) {
            openUrl(context, adClickUrl.getUrl());
          }
        }
      }
    }

    return true;
  }

  /**
   * Restores the AdClickHandler attributes from the provided bundle.
   */
  public void restoreState(Bundle savedInstanceState) {

    if (savedInstanceState != null) {

      // Null values in the bundle are ignored, so the fields passed to the constructor are kept.
      if (savedInstanceState.containsKey("ad")) {
        final BaseAdvertisement ad = (BaseAdvertisement) savedInstanceState.getSerializable("ad");
        if (ad != null) {
          this.ad = ad;
        }
      }

      if (savedInstanceState.containsKey("adClickUrl")) {
        final ClickUrls adClick = (ClickUrls) savedInstanceState.getSerializable("adClickUrl");
        if (adClick != null) {
          this.adClickUrl = adClick;
        }
      }

      if (savedInstanceState.containsKey("lastOpenUrl")) {
        lastOpenUrl = savedInstanceState.getString("lastOpenUrl");
        // Runs after adClickUrl may have been replaced above, so the restored url goes to the
        // restored click urls.
        adClickUrl.setLastOpenUrl(lastOpenUrl);
      }
    }
  }

  private boolean canHandleUrl(Context context, String url) {
    // A url counts as handleable if an installed activity or UrlHandler accepts it.
    return Device.canHandleIntentForUri(context, url) || UrlHandler.canHandle(context, url);
  }

  public static ClickActionFactory getFactory() {
    return FACTORY;
  }

  /**
   * Saves the AdClickHandler attributes to the provided bundle.
   */
  public void saveState(Bundle savedInstanceState) {

    // These keys must match the ones read in restoreState.
    savedInstanceState.putSerializable("adClickUrl", this.adClickUrl);
    savedInstanceState.putSerializable("ad", this.ad);
    savedInstanceState.putString("lastOpenUrl", lastOpenUrl);
  }

  public String getLastOpenUrl() {
    return lastOpenUrl;
  }

  public static class ClickActionFactory {
    public AdClickHandler createHandler(BaseAdvertisement ad, ClickUrls adClickUrl) {
      return new AdClickHandler(ad, adClickUrl);
    }
  }
}
