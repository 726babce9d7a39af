package com.nornera.android.ads.private_;

import com.nornera.android.core.private_.AdsSettings;
import com.nornera.android.core.private_.Loadable;
import com.nornera.android.core.private_.PrivacyFlags;
import com.nornera.android.core.private_.TimeConfig;

/**
 * The ads config handler: the config it holds, and its reloading (Loadable).
 */
public interface AdWrapper extends Loadable {

  AdRequestConfig getRequestConfig();

  AdsSettings getAdsSettings();

  boolean isPrivacyRestricted();

  PrivacyFlags getPrivacyFlags();

  TimeConfig getTimeConfig();

  ViewabilityConfig getViewabilityConfig();

}
