// Stand-in for the ads SDK (outside code, served by no registry): the answer to an ad request: the ad, if one was served.
package com.nornera.android.ads.core;

import com.nornera.android.ads.models.BaseAdvertisement;

public interface AdResponse {
    BaseAdvertisement getAdvertisement();
}
