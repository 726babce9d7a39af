/*
 * Static facade over one swappable ad controller: setProvider installs it, and every other method
 * forwards to it or does nothing while none is set. The show, load and rewarded-release calls,
 * apart from getAdView, also require isAdsAvailable, which needs both a provider and its
 * isAdEnabled answer. Listener setters, lifecycle hooks and removal calls only need a provider.
 * Calls made before setProvider are dropped rather than queued.
 */
package com.ixlevia.photostudio.utils;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ComponentActivity;
import androidx.recyclerview.widget.RecyclerView;

import ads.AdController;
import app.ui.imagelist.AdLoadResult;

/**
 *  Manager class to access ads functionality
 */
public final class AdsManager {

    /**
     * Eagerly created holder for the provider; all static methods read its field.
     */
    private static final AdsManager INSTANCE = new AdsManager();
    
	/**
	 * Null until setProvider runs; every method checks it before use.
	 */
	private AdController provider;

    private AdsManager() {

    }

    public static void setOnAdLoadListener(AdController.DismissListener adsListener) {
        // Listener setters forward only to the current provider; a listener set before
        // setProvider, or on a provider later replaced, is not carried over.
        if (INSTANCE.provider == null) return;
        INSTANCE.provider.setDismissListener(adsListener);
    }

    public static void setOnAdShowListener(AdController.RewardedAdCallback2<?> adsShowedListener) {
        if (INSTANCE.provider == null) return;
        INSTANCE.provider.setRewardedListener(adsShowedListener);
    }

    public static void setRewardedLoading(boolean loading) {
        if (INSTANCE.provider == null) return;
        INSTANCE.provider.setRewardedLoading(loading);
    }

    /**
     * When ads are not enabled, the banner is removed from this activity instead of shown.
     * With no provider, nothing happens.
     */
    public static void showAds(@NonNull ComponentActivity activity) {
        if (!isAdsAvailable()) {
            // With ads off, the banner is actively removed, so a banner shown earlier disappears
            // once the provider reports ads disabled.
            removeBanner(activity);
            return;
        }
        // Reached only when isAdsAvailable holds, which already ensures the provider is non-null.
        INSTANCE.provider.showBanner(activity);
    }

    /**
     * When ads are not enabled, this hands off to hideAdsInView with the same arguments.
     */
    public static void showAdsAt(@NonNull ComponentActivity activity, @Nullable View view, int layoutId) {
        if (!isAdsAvailable()) {
            hideAdsInView(activity, view, layoutId);
            return;
        }
        INSTANCE.provider.showBanner(activity, view, layoutId);
    }

    public static void showInterstitial(@NonNull ComponentActivity activity) {
        if (!isAdsAvailable()) return;
        INSTANCE.provider.showInterstitial(activity);
    }

    public static void showRewardedAd(@Nullable Context context) {
        if (INSTANCE.provider == null || !isAdsAvailable()) {
            return;
        }
        INSTANCE.provider.showRewardedAd(context);
    }

    public static void addAdListener(AdController.ProgressListener listener) {
        if (INSTANCE.provider == null) return;
        INSTANCE.provider.addProgressListener(listener);
    }

    public static void loadAd(@NonNull ComponentActivity activity, int adId, int adKey, @NonNull AdController.AdRequestListener adsLoadedListener) {
        // In these cases the listener is never called, so callers cannot count on a callback.
        if (INSTANCE.provider == null || !isAdsAvailable() || activity == null) return;
        INSTANCE.provider.requestNativeAd(activity, adId, adKey, adsLoadedListener);
    }

    /**
     * Fills in adKey 1. The shortest overload also fills in adId 0, so loadAd(a, l) calls
     * loadAd(a, 0, 1, l).
     */
    public static void loadAd(@NonNull ComponentActivity activity, int adId, @NonNull AdController.AdRequestListener adsLoadedListener) {
        loadAd(activity, adId, 1, adsLoadedListener);
    }

    public static void loadAd(@NonNull ComponentActivity activity, @NonNull AdController.AdRequestListener adsLoadedListener) {
        loadAd(activity, 0, adsLoadedListener);
    }

    public static void sendEvent(@Nullable ComponentActivity activity, Object event) {
        if (INSTANCE.provider == null) return;
        INSTANCE.provider.onAdShown(activity, event);
    }

    public static AdLoadResult<Object> getAdView(Context context) {
        // Null when no provider is set; callers must check before use, and the holder pairs with
        // release.
        return INSTANCE.provider == null ? null : INSTANCE.provider.loadAd(context);
    }

    public static AdLoadResult<Object> getAdView(Context context, int type) {
        return INSTANCE.provider == null ? null : INSTANCE.provider.loadAdInternal(context, type);
    }

    /**
     * Lets go of an ad view holder from getAdView; null is allowed.
     */
    public static void release(@Nullable AdLoadResult<Object> holder) {
        if (holder != null) {
            holder.recycle();
        }
    }

    public static void bindAdHolder(RecyclerView.ViewHolder holder) {
        if (INSTANCE.provider == null) return;
        INSTANCE.provider.bindAdViewHolder(holder);
    }

    public static void releaseRewardedAd(@Nullable Context context) {
        // Release is skipped while ads are disabled, so a rewarded ad loaded earlier stays with
        // the provider.
        if (INSTANCE.provider == null || !isAdsAvailable()) return;
        INSTANCE.provider.releaseRewardedAd(context);
    }

    public static void setKeyboardVisible(boolean visible) {
        if (INSTANCE.provider == null) return;
        INSTANCE.provider.setKeyboardVisible(visible);
    }

    public static void removeBanner(@NonNull ComponentActivity activity) {
        if (INSTANCE.provider == null) return;
        INSTANCE.provider.removeBanner(activity);
    }

    public static void hideAdsInView(@NonNull ComponentActivity activity, View containerView, int layoutId) {
        if (INSTANCE.provider == null) return;
        INSTANCE.provider.removeBanner(activity, containerView, layoutId);
    }

    public static void initAds(@Nullable ComponentActivity activity) {
        if (INSTANCE.provider == null) return;
        INSTANCE.provider.initialize(activity);
    }

    public static boolean isNotAdCompatible(Class<?> clazz) {
        // True when no provider is set, or when clazz is not the provider's class or a subclass of
        // it; with a provider of class A, isNotAdCompatible(A.class) is false and
        // isNotAdCompatible(Object.class) is true.
        return INSTANCE.provider == null ? true : !INSTANCE.provider.getClass().isAssignableFrom(clazz);
    }

    public static boolean isAdsLoaded() {
        // These queries answer false with no provider, so they can be called before setProvider.
        return INSTANCE.provider != null && INSTANCE.provider.isAdReady();
    }

    public static boolean shouldShowAds() {
        return INSTANCE.provider != null && INSTANCE.provider.shouldShowAds();
    }

    public static boolean hasRewardedAd() {
        return INSTANCE.provider != null && INSTANCE.provider.hasRewardedAd();
    }

    public static boolean isAdsAvailable() {
        // Gate for the show and load calls: requires a provider and its own enabled flag.
        return INSTANCE.provider != null && INSTANCE.provider.isAdEnabled();
    }

    public static void onPauseAds(@NonNull ComponentActivity activity) {
        // Lifecycle hooks forward even while ads are disabled, so the provider sees every pause
        // and resume.
        if (INSTANCE.provider != null) {
            INSTANCE.provider.onPause(activity);
        }
    }

    public static void onResumeAds(@NonNull ComponentActivity activity) {
        if (INSTANCE.provider != null) {
            INSTANCE.provider.onResume(activity);
        }
    }

    public static void loadInterstitial(Context context) {
        if (INSTANCE.provider == null || !isAdsAvailable()) return;
        INSTANCE.provider.loadInterstitial(context);
    }

    public static void loadRewardedAd(Context context) {
        if (INSTANCE.provider == null || !isAdsAvailable()) return;
        INSTANCE.provider.loadRewardedAd(context);
    }

    public static void removeAdListener(AdController.ProgressListener progressListener) {
        if (INSTANCE.provider == null) return;
        INSTANCE.provider.removeProgressListener(progressListener);
    }

    public static void clearAdRequest(@NonNull ComponentActivity context) {
        if (INSTANCE.provider == null) return;
        INSTANCE.provider.clearRequestFor(context);
    }

    public static void setProvider(AdController provider) {
        // Null is accepted and turns every forwarding method back into a no-op; the swap is a
        // plain field write with no synchronization.
        INSTANCE.provider = provider;
    }

    public static void setAdClosedListener(AdController.AdClosedListener listener) {
        if (INSTANCE.provider == null) return;
        INSTANCE.provider.setAdClosedListener(listener);
    }
}
