/*
 * Sends viewability registration requests for an ad's primary URL and its extra URLs, recording
 * each URL's state in a shared map. The constructor seeds every URL as UNREGISTERED;
 * registerViewability then asks registerUrl to request each one, and the request callbacks move
 * the state to REGISTERED or FAILURE. Only the primary URL's outcome is reported to the event
 * tracker.
 */
package com.nornera.android.ads.private_;

import android.content.Context;

import com.nornera.android.ads.core.AdsLogLevel;
import com.nornera.android.ads.models.BaseAdvertisement;
import com.nornera.android.core.log.LogTag;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.AdError;
import com.nornera.android.core.private_.Callback;
import com.nornera.android.core.private_.UnexpectedError;
import com.nornera.android.ads.core.AdRequester;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ViewabilityTracker {
  private static final String TAG = LogTag.of(ViewabilityTracker.class);
  private BaseAdvertisement ad;
  private Logger logger;
  private EventTracker eventTracker;
  private AdRequester requester;
  /**
   * Keyed by URL, so an extra URL equal to the primary one shares a single entry and is requested
   * once.
   */
  Map<String, RegistrationState> registrationStates;

  public ViewabilityTracker(BaseAdvertisement advertisement) {
    this.ad = advertisement;
    logger = AdsServiceLocator.getLogger();
    eventTracker = AdsServiceLocator.getAdsController();
    requester = AdsServiceLocator.getRequestHandler();
    registrationStates = new HashMap<String, RegistrationState>();
    initRegistrations();
  }

  static String getTag() {
    return TAG;
  }

  private void initRegistrations() {
    registrationStates.put(ad.getRegisterViewabilityUrl(), RegistrationState.UNREGISTERED);
    Set<String> otherUrls = ad.getRegisterViewabilityUrls();

    if(otherUrls != null && !otherUrls.isEmpty()) {
      for (String otherUrl : otherUrls) {
        if(otherUrl != null) {
          registrationStates.put(otherUrl, RegistrationState.UNREGISTERED);
        }
      }
    }
  }

  /**
   * Returns true only when the primary request was issued, not when it succeeded; the extra URLs'
   * results never affect the return value.
   */
  public boolean registerViewability(Context context) {
    try {
      final String url = ad.getRegisterViewabilityUrl();
      boolean success = registerUrl(context, url, new Callback<Void>() {
        @Override
        public void onSuccess(Void aVoid) {
          registrationStates.put(url, RegistrationState.REGISTERED);
          eventTracker.trackViewability(ad, AdsServiceLocator.getClock().getTimestamp());
        }

        @Override
        public void onError(AdError error) {
          if (error instanceof UnexpectedError) {
            logger.log(getTag(), error, AdsLogLevel.ERROR);
          }
          registrationStates.put(url, RegistrationState.FAILURE);
          eventTracker.trackViewabilityFailure(ad, error);
        }
      });

      // The primary URL is skipped here because it was handled above.
      for (final String otherUrl : registrationStates.keySet()) {
        if(!otherUrl.equals(ad.getRegisterViewabilityUrl())) {
          registerUrl(context, otherUrl, new Callback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
              registrationStates.put(otherUrl, RegistrationState.REGISTERED);
            }

            @Override
            public void onError(AdError error) {
              registrationStates.put(otherUrl, RegistrationState.FAILURE);
            }
          });
        }
      }

      return success;
    } catch (Throwable t) {
      // Any exception marks only the primary URL as failed, which lets a later call retry it.
      registrationStates.put(ad.getRegisterViewabilityUrl(), RegistrationState.FAILURE);
      logger.log(TAG, t, AdsLogLevel.ERROR);
      return false;
    }
  }

  // requests the url unless it is already registered or being registered
  private boolean registerUrl(Context context, String url, Callback<Void> callback) {
    // A URL not in the map gives null and is requested. FAILURE also passes, so a failed URL is
    // retried on the next call, while REGISTERING or REGISTERED returns false; for example a
    // second call after the primary succeeded returns false.
    RegistrationState state = registrationStates.get(url);
    if(state != RegistrationState.REGISTERED && state != RegistrationState.REGISTERING) {
      registrationStates.put(url, RegistrationState.REGISTERING);
      requester.request(url, callback);
      return true;
    }

    return false;
  }
}
