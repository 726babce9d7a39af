// Stand-in for the ads SDK (outside code, served by no registry): the controller of shown ads is not rebuilt; it
// writes their events to the log (the analytics service is not rebuilt either).
package com.nornera.android.ads.private_;

import android.content.Context;
import android.util.Log;

import com.nornera.android.ads.models.BaseAdvertisement;
import com.nornera.android.ads.video.BaseEditorFragment;
import com.nornera.android.ads.profile.AdsProfile;
import com.nornera.android.core.private_.AdError;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.Clock;
import com.nornera.android.core.private_.ConfigFlags;
import com.nornera.android.core.private_.SdkSettings;

import java.util.Map;

public class DefaultAdsController implements AdsController {
    private static final String TAG = "AdsController";

    private DefaultAdsController() {
    }

    @Override
    public void trackViewability(BaseAdvertisement ad, long timestamp) {
        log("Viewability", ad, timestamp);
    }

    @Override
    public void trackViewabilityFailure(BaseAdvertisement ad, AdError error) {
        log("ViewabilityFailure", ad, error);
    }

    @Override
    public void trackPageView(BaseAdvertisement ad, long onScreenTime) {
        log("PageView", ad, onScreenTime);
    }

    @Override
    public void trackDuration(BaseAdvertisement ad, long duration) {
        log("Duration", ad, duration);
    }

    @Override
    public void trackPageViewFailure(BaseAdvertisement ad, AdError error) {
        log("PageViewFailure", ad, error);
    }

    @Override
    public void trackClick(BaseAdvertisement ad, long timestamp) {
        log("Click", ad, timestamp);
    }

    @Override
    public void trackClickFailure(BaseAdvertisement ad, AdError error) {
        log("ClickFailure", ad, error);
    }

    @Override
    public void trackBackToApplication(BaseAdvertisement ad, long elapsed) {
        log("BackToApplication", ad, elapsed);
    }

    @Override
    public void trackBackToApplicationFailure(BaseAdvertisement ad, AdError error) {
        log("BackToApplicationFailure", ad, error);
    }

    @Override
    public void onTrackingFinished(BaseAdvertisement ad, ImpressionTracker tracker) {
        log("TrackingFinished", ad, tracker);
    }

    @Override
    public void trackVideoEvent(BaseAdvertisement ad, BaseEditorFragment event, Map<String, Object> params) {
        log("Video " + event, ad, params);
    }

    @Override
    public void trackVideoEvent(BaseAdvertisement ad, BaseEditorFragment event, String failure) {
        log("Video " + event + " failure", ad, failure);
    }

    private static void log(String event, BaseAdvertisement ad, Object value) {
        Log.i(TAG, event + " of " + ad + ": " + value);
    }

    public static class Builder {
        public Builder setContext(Context context) {
            return this;
        }

        public Builder setConfigHandler(AdWrapper configHandler) {
            return this;
        }

        public Builder setLogger(Logger logger) {
            return this;
        }

        public Builder setClock(Clock clock) {
            return this;
        }

        public Builder setSettings(SdkSettings settings) {
            return this;
        }

        public Builder setProfile(AdsProfile profile) {
            return this;
        }

        public Builder setConfigFlags(ConfigFlags configFlags) {
            return this;
        }

        public DefaultAdsController build() {
            return new DefaultAdsController();
        }
    }
}
