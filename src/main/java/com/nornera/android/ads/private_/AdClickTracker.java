package com.nornera.android.ads.private_;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.nornera.android.ads.core.AdRequester;
import com.nornera.android.ads.core.AdsLogLevel;
import com.nornera.android.ads.core.ClickUrls;
import com.nornera.android.ads.models.BaseAdvertisement;
import com.nornera.android.core.log.LogTag;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.AdError;
import com.nornera.android.core.private_.Callback;
import com.nornera.android.core.private_.UnexpectedError;

/**
 * Tracks ad clicks and the subsequent return to the application. This class can also save and restore its state
 * in a Bundle.
 */
public class AdClickTracker {

  private static final String TAG = LogTag.of(AdClickTracker.class);
  //saved on saveInstanceState bundle
  long lastClickTimestamp;
  private BaseAdvertisement ad;

  private ClickUrls clickUrls;
  private Logger logger;
  private EventTracker eventTracker;
  private AdRequester requester;

  /**
   * Logger, event tracker and requester are fetched from AdsServiceLocator, so it must be set up
   * before a tracker is created.
   */
  public AdClickTracker(BaseAdvertisement advertisement, ClickUrls clickUrls) {
    this.ad = advertisement;
    this.clickUrls = clickUrls;
    logger = AdsServiceLocator.getLogger();
    eventTracker = AdsServiceLocator.getAdsController();
    requester = AdsServiceLocator.getRequestHandler();
  }

  @Override
  public boolean equals(Object o) {
    // Equality uses only the ad and the click urls. lastClickTimestamp is ignored, so trackers
    // clicked at different times compare equal.
    if (this == o) {
      return true;
    }

    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    AdClickTracker that = (AdClickTracker) o;

    if (ad != null ? !ad.equals(that.ad) : that.ad != null) {
      return false;
    }
    if (clickUrls != null ? !clickUrls.equals(that.clickUrls) : that.clickUrls != null) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {

    // Hashes the same two fields as equals, with null counting as 0.
    int result = clickUrls != null ? clickUrls.hashCode() : 0;
    result = 31 * result + (ad != null ? ad.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "{ad: " + ad + ", adClickUrls: " + getClickUrls() + '}';
  }

  static String getTag() {
    return TAG;
  }

  /**
   * Registers a click on the ad by requesting its register click url.
   */
  public void registerClick(Context context) {
    registerClick(context, null);
  }

  /**
   * Registers a click on the ad by requesting its register click url. The result is passed to the given callback,
   * if any.
   */
  public void registerClick(Context context, final
      Callback<Void> callback) {
    try {
      // Stored before the request is sent, so registerBackToApplication can measure from it even
      // if the click request fails. elapsedRealtime is not affected by wall-clock changes.
      lastClickTimestamp = SystemClock.elapsedRealtime();

      // The click event is tracked only after the request succeeds, stamped with the storage
      // timestamp.
      requester.request(ad.getRegisterClickUrl(), new Callback<Void>() {
        @Override
        public void onSuccess(Void aVoid) {
          // register the click.
          eventTracker.trackClick(ad, AdsServiceLocator.getClock().getTimestamp());

          if(callback != null) {
            callback.onSuccess(null);
          }
        }

        @Override
        public void onError(AdError error) {
          // Only unexpected errors are logged. Every error is still tracked as a click failure and
          // passed to the callback.
          if(error instanceof UnexpectedError) {
            logger.log(getTag(), error, AdsLogLevel.ERROR);
          }
          eventTracker.trackClickFailure(ad, error);

          if(callback != null) {
            callback.onError(error);
          }
        }
      });

    } catch (Throwable t) {
      // No throwable escapes to the caller. It is logged and, if a callback exists, reported as
      // UnexpectedError.
      logger.log(TAG, t, AdsLogLevel.ERROR);
      if (callback != null) {
        callback.onError(new UnexpectedError(t));
      }
    }

  }

  /**
   * Registers that a click has returned back to the application.
   */
  public void registerBackToApplication(Context context) {
    registerBackToApplication(context, null);
  }

  /**
   * Registers that a click has returned back to the application, sending the time elapsed since the click.
   * Fails if no click was registered before.
   */
  public void registerBackToApplication(Context context, final Callback<Void> callback) {
    try {
      // 0 means no click was registered since construction or restore. No request is sent in that
      // case.
      if (lastClickTimestamp == 0) {
        if (callback != null) {
          callback.onError(new AdError("Register a click before attempting to register backToApplication"));
        }
        return;
      }

      // For example, a click at 10,000 ms and a return at 25,500 ms give an elapsed value of
      // 15,500 ms.
      final long elapsed = SystemClock.elapsedRealtime() - lastClickTimestamp;
      requester.requestWithDuration(ad.getBackToApplicationUrl(), elapsed, new Callback<Void>() {
        @Override
        public void onSuccess(Void aVoid) {
          eventTracker.trackBackToApplication(ad, elapsed);

          if(callback != null) {
            callback.onSuccess(null);
          }
        }

        @Override
        public void onError(AdError error) {
          if(error instanceof UnexpectedError) {
            logger.log(getTag(), error, AdsLogLevel.ERROR);
          }
          eventTracker.trackBackToApplicationFailure(ad, error);

          if(callback != null) {
            callback.onError(error);
          }
        }
      });

    } catch (Throwable t) {
      logger.log(TAG, t, AdsLogLevel.ERROR);
      if (callback != null) {
        callback.onError(new UnexpectedError(t));
      }
    }
  }

  /**
   * This method can be used to retrieve the urls used on the click operation.
   */
  public ClickUrls getClickUrls() {

    return clickUrls;
  }

  /**
   * Saves the AdClickTracker attributes to the provided bundle.
   */
  public void saveState(Bundle outState) {

    // These key names must match the ones read in restoreState.
    outState.putSerializable("ClickedUrls", clickUrls);
    outState.putSerializable("Advertisement", ad);
    outState.putLong("LastClickTimestamp", lastClickTimestamp);
  }

  /**
   * Restores the AdClickTracker attributes from the provided bundle.
   */
  public void restoreState(Bundle savedInstanceState) {

    // A null bundle changes nothing. A missing key leaves the matching field unchanged.
    if (savedInstanceState != null) {

      if (savedInstanceState.containsKey("Advertisement")) {
        ad = (BaseAdvertisement) savedInstanceState.getSerializable("Advertisement");
      }

      if (savedInstanceState.containsKey("ClickedUrls")) {
        clickUrls = (ClickUrls) savedInstanceState.getSerializable("ClickedUrls");
      }

      if (savedInstanceState.containsKey("LastClickTimestamp")) {
        lastClickTimestamp = savedInstanceState.getLong("LastClickTimestamp");
      }
    }
  }
}
