// Stand-in for the ads SDK (outside code, served by no registry): the ads SDK's controller of shown ads: their
// analytics events and the end of their impression tracking.
package com.nornera.android.ads.private_;

import com.nornera.android.ads.models.BaseAdvertisement;
import com.nornera.android.ads.video.BaseEditorFragment;

import java.util.Map;

public interface AdsController extends EventTracker {
    void onTrackingFinished(BaseAdvertisement ad, ImpressionTracker tracker);

    /** A video event whose tracking URLs answered, with the values put into them. */
    void trackVideoEvent(BaseAdvertisement ad, BaseEditorFragment event, Map<String, Object> params);

    /** A video event whose tracking URLs did not answer. */
    void trackVideoEvent(BaseAdvertisement ad, BaseEditorFragment event, String failure);
}
