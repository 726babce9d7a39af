/*
 * Stand-in for the AATKit ad SDK (not served by any registry). It creates placements and their
 * (empty) banner views, and answers every load with "no ad": reloading a placement reports
 * aatkitNoAd to the delegate on the main thread. It never shows or serves an ad and opens no
 * connection.
 */
package com.intentsoftware.addapptr;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.intentsoftware.addapptr.ad.NativeAd;
import com.intentsoftware.addapptr.ad.NativeAdData;
import com.intentsoftware.addapptr.ad.VASTAdData;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps placements in a static list whose indices are the placement ids, and ignores the name,
 * size and image flag it is given. The banner view is built on the application saved by init, and
 * a reload that runs while no delegate is set drops its no-ad answer. Ids outside the list throw
 * IllegalArgumentException. Showing, native-ad and lifecycle calls do nothing, or answer false or
 * null, and the native getters only forward to the NativeAdData passed in.
 */
public final class AATKit {
    public interface Delegate {
        void aatkitHaveAd(int placementId);

        void aatkitNoAd(int placementId);

        void aatkitShowingEmpty(int placementId);

        void aatkitPauseForAd(int placementId);

        void aatkitResumeAfterAd(int placementId);

        void aatkitHaveVASTAd(int placementId, VASTAdData data);

        void aatkitUserEarnedIncentive(int placementId);

        void aatkitHaveAdForPlacementWithBannerView(int placementId, BannerPlacementLayout bannerView);

        void aatkitObtainedAdRules(boolean hasAdsEnabled);

        void aatkitUnknownBundleId();
    }

    private static final class Placement {
        BannerPlacementLayout view;
    }

    private static final List<Placement> placements = new ArrayList<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Application application;
    private static Delegate delegate;

    private AATKit() {
    }

    public static void init(AATKitConfiguration configuration) {
        application = configuration.getApplication();
        delegate = configuration.getDelegate();
    }

    public static int createPlacement(String name, PlacementSize size) {
        placements.add(new Placement());
        return placements.size() - 1;
    }

    public static int createNativeAdPlacement(String name, boolean supportsMainImage) {
        placements.add(new Placement());
        return placements.size() - 1;
    }

    private static Placement placement(int placementId) {
        if (placementId < 0 || placementId >= placements.size()) {
            throw new IllegalArgumentException("unknown placement " + placementId);
        }
        return placements.get(placementId);
    }

    /**
     * The placement's banner view, created once; it stays empty.
     */
    public static View getPlacementView(int placementId) {
        Placement placement = placement(placementId);
        if (placement.view == null) {
            placement.view = new BannerPlacementLayout(application);
        }
        return placement.view;
    }

    /**
     * Auto-reload asks once at its start; the answer is "no ad".
     */
    public static void startPlacementAutoReload(int placementId) {
        placement(placementId);
        reportNoAd(placementId);
    }

    public static void stopPlacementAutoReload(int placementId) {
    }

    /**
     * Asks for a new ad; the answer is always "no ad".
     */
    public static boolean reloadPlacement(int placementId) {
        placement(placementId);
        reportNoAd(placementId);
        return true;
    }

    private static void reportNoAd(final int placementId) {
        final Delegate target = delegate;
        if (target != null) {
            mainHandler.post(() -> target.aatkitNoAd(placementId));
        }
    }

    /**
     * Nothing is ever loaded, so there is nothing to show.
     */
    public static boolean showPlacement(int placementId) {
        return false;
    }

    public static NativeAdData getNativeAd(int placementId) {
        return null;
    }

    public static void reportAdSpaceForPlacement(int placementId) {
    }

    public static void onActivityResume(Activity activity) {
    }

    public static void onActivityPause(Activity activity) {
    }

    public static boolean isNativeAdExpired(NativeAdData ad) {
        return ad.isExpired();
    }

    public static boolean isNativeAdReady(NativeAdData ad) {
        return ad.isReady();
    }

    public static void attachNativeAdToLayout(NativeAdData ad, ViewGroup layout, View mainImageView, View iconView) {
        ad.attachToLayout(layout, mainImageView, iconView);
    }

    public static void detachNativeAdFromLayout(NativeAdData ad) {
        ad.detachFromLayout();
    }

    public static AdNetwork getNativeAdNetwork(NativeAdData ad) {
        return ad.getNetwork();
    }

    public static String getNativeAdTitle(NativeAdData ad) {
        return ad.getTitle();
    }

    public static String getNativeAdDescription(NativeAdData ad) {
        return ad.getDescription();
    }

    public static String getNativeAdIconUrl(NativeAdData ad) {
        return ad.getIconUrl();
    }

    public static String getNativeAdCallToAction(NativeAdData ad) {
        return ad.getCallToAction();
    }

    public static String getNativeAdAdvertiser(NativeAdData ad) {
        return ad.getAdvertiser();
    }

    public static NativeAd.NativeAdRating getNativeAdRating(NativeAdData ad) {
        return ad.getRating();
    }
}
