// Stand-in for the ads SDK (outside code, served by no registry): the ads SDK's controller of shown ads: their
// analytics events and the end of their impression tracking.
package com.nornera.android.ads.private_;

import com.nornera.android.ads.models.BaseAdvertisement;

public interface AdsController extends EventTracker {
    void onTrackingFinished(BaseAdvertisement ad, ImpressionTracker tracker);
}
