package com.nornera.android.ads.private_;

import android.os.Bundle;

import com.nornera.android.ads.core.AdsLogLevel;
import com.nornera.android.ads.models.BaseAdvertisement;
import com.nornera.android.core.log.LogTag;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.AdError;
import com.nornera.android.core.private_.Callback;
import com.nornera.android.core.private_.UnexpectedError;
import com.nornera.android.ads.core.AdRequester;

/**
 * PageView tracker to keep track of ad views. This class can also save and restore its state in a Bundle.
 */
public class PageViewTracker {

  private static final String TAG = LogTag.of(PageViewTracker.class);
  private BaseAdvertisement ad;
  private Logger logger;
  private EventTracker eventTracker;
  private AdRequester requester;

  /**
   * Logger, event tracker and requester are fetched from AdsServiceLocator, so it must be set up
   * before a tracker is created.
   */
  public PageViewTracker(BaseAdvertisement advertisement) {
    this.ad = advertisement;
    logger = AdsServiceLocator.getLogger();
    eventTracker = AdsServiceLocator.getAdsController();
    requester = AdsServiceLocator.getRequestHandler();
  }

  /**
   * Equality and hashCode depend only on the ad.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    PageViewTracker that = (PageViewTracker) o;

    if (ad != null ? !ad.equals(that.ad) : that.ad != null) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return ad != null ? ad.hashCode() : 0;
  }

  @Override
  public String toString() {
    return "{ad: " + ad + '}';
  }

  static String getTag() {
    return TAG;
  }

  /**
   * Call to explicitly track the time spent viewing the ad.
   *
   * @param millis time spent in milliseconds
   */
  public void trackDuration(long millis) {
    // Sends the duration straight to the event tracker. No url is requested.
    eventTracker.trackDuration(ad, millis);
  }

  /**
   * Registers the PageView Urls.
   *
   * @param onScreenTime time spent in milliseconds
   */
  public void registerPageView(long onScreenTime) {
    registerPageView(onScreenTime, null);
  }

  /**
   * Saves the PageViewTracker attributes to the provided bundle.
   */
  public void saveState(Bundle outState) {
    outState.putSerializable("Advertisement", ad);
  }

  /**
   * Restores the PageViewTracker attributes from the provided bundle.
   */
  public void restoreState(Bundle savedInstanceState) {
    // A null bundle or a missing key keeps the current ad.
    if (savedInstanceState != null && savedInstanceState.containsKey("Advertisement")) {
      ad = (BaseAdvertisement) savedInstanceState.getSerializable("Advertisement");
    }
  }

  /**
   * Registers the PageView Urls.
   *
   * @param onScreenTime time spent in milliseconds
   * @param callback receives the result, may be null
   */
  public void registerPageView(final long onScreenTime, final
      Callback<Void> callback) {
    try {

    // A null url set is tracked and reported as a failure without any request. An empty set is not
    // checked here.
    if (ad.getRegisterPageViewUrls() == null) {
      final AdError error = new AdError("Ad has no registration URLs");
      eventTracker.trackPageViewFailure(ad, error);
      if (callback != null) {
        callback.onError(error);
      }
      return;
    }

      // The page view and its onScreenTime are tracked only after all the urls are requested
      // successfully.
      requester.requestAll(ad.getRegisterPageViewUrls(), new Callback<Void>() {
        @Override
        public void onSuccess(Void aVoid) {
          eventTracker.trackPageView(ad, onScreenTime);

          if(callback != null) {
            callback.onSuccess(null);
          }
        }

        @Override
        public void onError(AdError error) {
          if(error instanceof UnexpectedError) {
            logger.log(getTag(), error, AdsLogLevel.ERROR);
          }
          eventTracker.trackPageViewFailure(ad, error);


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

}
