/*
 * Stand-in for the AATKit ad SDK: a loaded native ad, read through AATKit's static getters. The
 * stand-in SDK never delivers one.
 */
package com.intentsoftware.addapptr.ad;

import android.view.View;
import android.view.ViewGroup;

import com.intentsoftware.addapptr.AdNetwork;

public interface NativeAdData {
    String getTitle();

    String getDescription();

    String getIconUrl();

    String getCallToAction();

    String getAdvertiser();

    NativeAd.NativeAdRating getRating();

    AdNetwork getNetwork();

    boolean isExpired();

    boolean isReady();

    void attachToLayout(ViewGroup layout, View mainImageView, View iconView);

    void detachFromLayout();
}
