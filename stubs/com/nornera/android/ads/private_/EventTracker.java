// Stand-in for the ads SDK (outside code, served by no registry): records the analytics events of shown ads.
package com.nornera.android.ads.private_;

import com.nornera.android.ads.models.BaseAdvertisement;
import com.nornera.android.core.private_.AdError;

public interface EventTracker {
    void trackViewability(BaseAdvertisement ad, long timestamp);

    void trackViewabilityFailure(BaseAdvertisement ad, AdError error);

    void trackPageView(BaseAdvertisement ad, long onScreenTime);

    void trackDuration(BaseAdvertisement ad, long duration);

    void trackPageViewFailure(BaseAdvertisement ad, AdError error);

    void trackClick(BaseAdvertisement ad, long timestamp);

    void trackClickFailure(BaseAdvertisement ad, AdError error);

    void trackBackToApplication(BaseAdvertisement ad, long elapsed);

    void trackBackToApplicationFailure(BaseAdvertisement ad, AdError error);
}
