// Stand-in for the ads SDK (outside code, served by no registry): the listener an ad request is made for (the ad
// services that would call it are not rebuilt, so it has no calls here).
package com.nornera.android.ads.core;

public interface GradientAdapter {
}
