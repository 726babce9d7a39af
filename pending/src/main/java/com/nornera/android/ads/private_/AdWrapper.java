package com.nornera.android.ads.private_;

import com.nornera.android.core.private_.AdStatus;
import com.nornera.android.core.private_.Loadable;

/**
 * A loadable ad that can report whether it is loaded, its status and its video ad info.
 */
public interface AdWrapper extends Loadable {

  boolean isLoaded();

  AdStatus getStatus();

  VideoAdInfo getVideoAd();

}
