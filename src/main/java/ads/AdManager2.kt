/*
 * Shows ads through AATKit: a banner placed into a container view, an interstitial, and two native
 * placements cached in holders at indexes 0 and 1. Native requests go through refreshNativeAd,
 * which reloads a holder's placement. The aatkitHaveAd and aatkitNoAd callbacks then update that
 * holder and post it through holder.listeners, where a NativeAdLoadObserver answers the waiting
 * AdRequestListener. Most entry points call ensureInitialized first, because placement ids stay 0
 * and no holders exist until initialize has run. showBanner sets the banner tracking fields,
 * removeBanner clears them, and layout changes of the tracked container report banner height.
 */
package ads

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.app.ComponentActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdView
import com.intentsoftware.addapptr.AATKit
import com.intentsoftware.addapptr.AATKitConfiguration
import com.intentsoftware.addapptr.BannerPlacementLayout
import com.intentsoftware.addapptr.ManagedConsent
import com.intentsoftware.addapptr.PlacementSize
import com.intentsoftware.addapptr.ad.NativeAdData
import com.intentsoftware.addapptr.ad.VASTAdData
import com.ixlevia.photostudio.utils.SystemUtils
import com.ixlevia.valrivex.R
import logging.Logger
import app.ui.imagelist.AdLoadResult

/**
 * This controller uses AATKit for a banner, an interstitial and two native placements.
 * initialize performs the one-time AATKit setup, and removeBanner tears the banner
 * down.
 */
class AdManager2 : AdController(), AATKit.Delegate, ManagedConsent.ManagedConsentDelegate,
    View.OnLayoutChangeListener {

    /**
     * Set by loadInterstitial and cleared once the interstitial is shown. It gates interstitial
     * auto-reload on resume and pause.
     */
    private var fullscreenReloadEnabled = false
    /**
     * True after AATKit reports an interstitial ad, and false again after a successful show;
     * isAdReady returns it.
     */
    private var interstitialLoaded = false

    /**
     * Each id stays 0 until createPlacements stores the value AATKit returns, so these ids mean
     * nothing before initialize.
     */
    private var bannerPlacementId = 0
    private var interstitialPlacementId = 0
    private var nativePackagePlacementId = 0
    private var nativeAddonsPlacementId = 0

    /**
     * Set together with bannerContainer in showBanner and cleared together in removeBanner;
     * aatkitHaveAd relies on this by using attachedActivity with !! whenever bannerContainer is
     * non-null.
     */
    private var attachedActivity: ComponentActivity? = null
    private var bannerContainer: ViewGroup? = null

    /**
     * Holder for one native placement; placementId is the id passed to reloadPlacement and
     * reportAdSpaceForPlacement for this holder.
     */
    private class NativeAdHolder(val placementId: Int) : CachedAd()

    /**
     * Once initialized, installing a listener triggers dismiss at once; before that, initialize
     * calls dismiss itself during setup.
     */
    override fun setDismissListener(listener: DismissListener?) {
        super.setDismissListener(listener)
        if (initialized) {
            dismiss()
        }
    }

    /**
     * Looks up banner_layout_2 in the activity itself.
     */
    override fun showBanner(activity: ComponentActivity) {
        showBanner(activity, null, R.id.banner_layout_2)
    }

    /**
     * The container is searched under view when one is given, otherwise in the activity; if
     * nothing is found or it is not a ViewGroup, the call returns without changing any state.
     */
    override fun showBanner(activity: ComponentActivity, view: View?, layoutId: Int) {
        ensureInitialized(activity)
        val container = (if (view == null) activity.findViewById<View>(layoutId) else view.findViewById<View>(
            layoutId
        )) as? ViewGroup ?: return

        // Nothing is done when the tracked container already holds the banner, or when this
        // activity's container already holds the banner.
        if (attachedActivity != activity || container.findViewById<View>(R.id.ad_view) == null) {
            if (bannerContainer != container || container.findViewById<View>(R.id.ad_view) == null) {
                attachedActivity = activity
                // Only a newly tracked container gets this listener, which drives the height
                // reports in onLayoutChange.
                if (bannerContainer != container) container.addOnLayoutChangeListener(this)
                bannerContainer = container
                // Without a network the container is still tracked but left untouched, so the
                // banner appears only on a later showBanner call, such as the one aatkitHaveAd
                // makes for the banner placement.
                if (SystemUtils.isNetworkAvailable(activity)) {
                    container.removeAllViews()
                    val adView = AATKit.getPlacementView(bannerPlacementId)
                    // A view can have only one parent, and addView throws if it still has one, so
                    // the placement view is detached from any earlier container first.
                    if (adView.parent != null) {
                        (adView.parent as ViewGroup).removeView(adView)
                    }
                    // The ad_view id is how the checks above and removeBanner find the banner
                    // inside a container.
                    adView.id = R.id.ad_view

                    container.addView(adView, createBannerLayoutParams())
                    // Auto-reload keeps running until removeBanner stops it.
                    AATKit.startPlacementAutoReload(bannerPlacementId)
                }
            }
        }
    }

    /**
     * Wrap-content and centred; the centring rule only takes effect when the container is a
     * RelativeLayout.
     */
    fun createBannerLayoutParams(): ViewGroup.LayoutParams {
        val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
        return layoutParams
    }

    override fun showInterstitial(activity: ComponentActivity) {
        ensureInitialized(activity)
        // A shown interstitial clears the loaded flag and keeps auto-reload off until
        // loadInterstitial.
        if (AATKit.showPlacement(interstitialPlacementId)) {
            interstitialLoaded = false
            fullscreenReloadEnabled = false
        }
    }

    /**
     * Type 0 is one of the full-width RecyclerView variants in loadAdInternal.
     */
    override fun loadAd(context: Context): AdLoadResult<Any?> = loadAdInternal(context, 0)

    /**
     * Inflated with no parent, so the view has no layout params until loadAdInternal sets them.
     */
    fun createPlaceholderView(context: Context): View = View.inflate(context, R.layout.native_view_empty, null)

    /**
     * Only a ViewGroup is hidden; any other object is ignored.
     */
    override fun onAdShown(activity: ComponentActivity, view: Any) {
        if (view is ViewGroup) view.visibility = View.GONE
    }

    /**
     * Branches are tried in order, so if placement ids coincide, as they all do at 0 before
     * createPlacements, the native branch wins.
     */
    override fun aatkitHaveAd(id: Int) {
        when {
            id == nativePackagePlacementId || id == nativeAddonsPlacementId -> {
                val ad = AATKit.getNativeAd(id)
                ad?.let {
                    // Example: nativePackagePlacementId maps to index 1, the holder
                    // initNativeHolders built with that same id; storing the ad, clearing loading
                    // and posting the holder wakes any NativeAdLoadObserver waiting on it.
                    val idx = holderIndexForPlacement(id)
                    val holder = getHolder(idx)
                    if (holder != null) {
                        holder.ad = it
                        holder.loading = false
                        holder.loadedAt = System.currentTimeMillis()
                        holder.listeners.postValue(holder)
                    } else {
                        AATKit.reportAdSpaceForPlacement(id)
                        notifyRequestsDone(it)
                    }
                }
            }
            // Re-runs the one-argument showBanner, which looks up banner_layout_2 in
            // attachedActivity rather than using bannerContainer directly.
            id == bannerPlacementId && bannerContainer != null -> {
                showBanner(attachedActivity!!)
            }
            id == interstitialPlacementId -> {
                interstitialLoaded = true
                interstitialListener?.onInterstitialAdLoaded()
            }
        }
    }

    override fun aatkitNoAd(id: Int) {
        // Native failures mark the holder shown and not loading, so a waiting NativeAdLoadObserver
        // reports onAdFailed and the next refreshNativeAd reloads it; the interstitial id maps to
        // index -1, which has no holder, so nothing happens for it.
        if (id != bannerPlacementId) {
            val idx = holderIndexForPlacement(id)
            getHolder(idx)?.let {
                it.shown = true
                it.loading = false
                it.listeners.postValue(it)
            }
        }
    }

    override fun requestNativeAd(
        activity: ComponentActivity,
        siteType: Int,
        placement: Int,
        listener: AdRequestListener?
    ) {
        ensureInitialized(activity)
        // siteType is used as the holder index: 0 for the addons placement, 1 for the package
        // placement.
        deliverNativeAd(activity, siteType, listener)
    }

    /**
     * The remaining AATKit.Delegate callbacks need no handling here and do nothing.
     */
    override fun aatkitShowingEmpty(id: Int) {}

    override fun aatkitPauseForAd(id: Int) {}
    override fun aatkitResumeAfterAd(id: Int) {}
    override fun aatkitHaveVASTAd(id: Int, data: VASTAdData) {}
    override fun aatkitUserEarnedIncentive(id: Int) {}
    override fun aatkitHaveAdForPlacementWithBannerView(id: Int, bannerView: BannerPlacementLayout) {}
    override fun aatkitObtainedAdRules(hasAdsEnabled: Boolean) {}
    override fun aatkitUnknownBundleId() {}

    /**
     * Uses banner_layout_2 in the activity, matching the one-argument showBanner.
     */
    override fun removeBanner(activity: ComponentActivity) {
        removeBanner(activity, null, R.id.banner_layout_2)
    }

    override fun removeBanner(activity: ComponentActivity, view: View?, layoutId: Int) {
        // Stopping reload and clearing tracking first means a later aatkitHaveAd for the banner no
        // longer re-shows it, since that branch requires bannerContainer.
        AATKit.stopPlacementAutoReload(bannerPlacementId)
        attachedActivity = null
        bannerContainer = null
        val container = if (view == null) activity.findViewById<View>(layoutId) else view.findViewById<View>(
            layoutId
        )
        if (container is ViewGroup) {
            val adViewContainer = container.findViewById<View>(R.id.ad_view)
            // Only a Google AdView is destroyed; other banner views are just removed below.
            if (adViewContainer is AdView) {
                adViewContainer.destroy()
            }
            // Errors are ignored. A height of 0 reports that no banner height remains.
            try {
                container.removeOnLayoutChangeListener(this)
                container.removeAllViews()
                notifyBannerHeight(activity, 0)
            } catch (e: Exception) {
                // ignore
            }
        }

    }

    /**
     * Order matters: the delegate is set before AATKit.init so callbacks reach this object, and
     * placements are created after init. Holders are built after placements because each
     * NativeAdHolder copies its placement id at construction, so building them earlier would store
     * 0.
     */
    override fun initialize(activity: ComponentActivity) {
        if (!initialized) {
            attachedActivity = activity
            val configuration = AATKitConfiguration(activity.application)
            configuration.setDelegate(this)
            dismiss()

            AATKit.init(configuration)

            createPlacements()

            initNativeHolders()

            initialized = true
        }
    }

    /**
     * Consent callbacks are accepted but not acted on.
     */
    override fun managedConsentNeedsUserInterface(managedConsent: ManagedConsent) {}

    override fun managedConsentCMPFinished(managedConsentState: ManagedConsent.ManagedConsentState?) {}

    override fun managedConsentCMPFailedToLoad(managedConsent: ManagedConsent?, s: String?) {}

    override fun managedConsentCMPFailedToShow(managedConsent: ManagedConsent?, s: String?) {}

    override fun isAdEnabled(): Boolean = true

    /**
     * Mirrors interstitialLoaded, which a successful showInterstitial resets.
     */
    override fun isAdReady(): Boolean = interstitialLoaded

    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Only vertical movement or resizing reports. Example: top stays 0 and bottom goes from
        // 150 to 160, so v.height of 160 is reported, while a change in width alone reports
        // nothing.
        if (bottom != oldBottom || top != oldTop) {
            notifyBannerHeight(v.context, v.height)
        }
    }

    override fun onPause(activity: ComponentActivity) {
        // Interstitial reload is stopped here, and restarted in onResume, only after
        // loadInterstitial has enabled it and no show has disabled it again.
        if (fullscreenReloadEnabled) {
            AATKit.stopPlacementAutoReload(interstitialPlacementId)
        }
        AATKit.onActivityPause(activity)
    }

    override fun onResume(activity: ComponentActivity) {
        // Initializes first so that the interstitial placement id used below has been assigned.
        ensureInitialized(activity)
        AATKit.onActivityResume(activity)
        if (fullscreenReloadEnabled) {
            AATKit.startPlacementAutoReload(interstitialPlacementId)
        }
    }

    override fun loadInterstitial(context: Context) {
        // No request is made here; interstitial auto-reload begins at the next onResume while the
        // flag stays set.
        fullscreenReloadEnabled = true
    }

    /**
     * Try to deliver native ad immediately if cached; otherwise listen for load.
     */
    private fun deliverNativeAd(
        activity: ComponentActivity,
        index: Int,
        listener: AdRequestListener?
    ) {
        // Returns without calling the listener when no NativeAdHolder exists at that index.
        val holder = getHolder(index) as? NativeAdHolder ?: return
        // Refreshing first may start a reload, which sets loading and clears shown, so the checks
        // below see the state after the refresh; a missing, expired or not-ready ad leads to the
        // observer branch.
        refreshNativeAd(activity, index)

        if (holder.shown) {
            listener?.onAdFailed()
        } else if (holder.loading) {
            // The observer is tied to the activity's lifecycle and removes itself after it answers
            // once.
            holder.listeners.observe(activity, NativeAdLoadObserver(listener))
        } else {
            // With no listener the ad stays cached and no ad space is reported.
            listener?.also {
                AATKit.reportAdSpaceForPlacement(holder.placementId)
                it.onAdLoaded(holder.ad)
            }
        }
    }

    private fun ensureInitialized(activity: ComponentActivity) {
        if (!initialized) {
            initialize(activity)
        }
    }

    private fun createPlacements() {
        bannerPlacementId = AATKit.createPlacement("Banner", PlacementSize.Banner320x53)
        interstitialPlacementId = AATKit.createPlacement("Fullscreen", PlacementSize.Fullscreen)
        nativePackagePlacementId = AATKit.createNativeAdPlacement("NativePackage", false)
        nativeAddonsPlacementId = AATKit.createNativeAdPlacement("NativeAddons", false)
    }

    fun refreshNativeAd(context: Context, index: Int) {
        // The context must be a ComponentActivity; any other context fails this cast.
        ensureInitialized(context as ComponentActivity)
        val holder = getHolder(index) ?: return
        // A request already in flight is not repeated; its result arrives through aatkitHaveAd or
        // aatkitNoAd.
        if (holder.loading) return

        AATKit.onActivityResume(context as Activity)
        val ad = holder.ad
        val nativeAd = ad as? NativeAdData
        // Because the null check comes first, the AATKit checks only run on a non-null ad; a
        // holder marked shown, for example by aatkitNoAd, is always reloaded.
        val needReload = nativeAd == null ||
                holder.isExpired() ||
                AATKit.isNativeAdExpired(nativeAd) ||
                !AATKit.isNativeAdReady(nativeAd) ||
                holder.shown

        if (needReload) {
            // The old ad is detached from its layout before the holder drops it.
            if (nativeAd != null) {
                AATKit.detachNativeAdFromLayout(nativeAd)
                holder.ad = null
            }
            holder.loading = true
            holder.shown = false
            // The cast holds because initNativeHolders only stores NativeAdHolder instances.
            AATKit.reloadPlacement((holder as NativeAdHolder).placementId)
        }
    }

    /**
     * Returns null for any index not in nativeAdHolderMap, such as -1.
     */
    private fun getHolder(index: Int): CachedAd? = nativeAdHolderMap[index]

    /**
     * Must mirror initNativeHolders; banner and interstitial ids map to -1, which has no holder.
     */
    private fun holderIndexForPlacement(placementId: Int): Int = when (placementId) {
        nativePackagePlacementId -> 1
        nativeAddonsPlacementId -> 0
        else -> -1
    }

    /**
     * Uses the placement ids as they are at call time, so createPlacements must run first.
     */
    protected fun initNativeHolders() {
        nativeAdHolderMap.put(0, NativeAdHolder(nativeAddonsPlacementId))
        nativeAdHolderMap.put(1, NativeAdHolder(nativePackagePlacementId))
    }

    override fun loadAdInternal(context: Context, type: Int): AdLoadResult<Any?> {
        val placeholder = createPlaceholderView(context)

        // Types 0 and 2 get full-width RecyclerView params; other types keep the placeholder
        // without params.
        if (type == 0 || type == 2) {
            placeholder.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        // The holder starts with the empty placeholder; its bind fills in the ad later.
        return NativeAdViewHolder(placeholder, type)
    }

    override fun bindAdViewHolder(holder: RecyclerView.ViewHolder) {
        // Recycling hides the item and detaches any ad it holds.
        if (holder is NativeAdViewHolder) {
            holder.recycle()
        }
    }


    private class NativeAdLoadObserver(private val listener: AdRequestListener?) :
        Observer<CachedAd> {
        /**
         * Updates where the holder is neither shown nor holds an ad match no branch, so the
         * observer keeps waiting.
         */
        override fun onChanged(holder: CachedAd) {
            holder as NativeAdHolder
            when {
                holder.shown -> {
                    Logger.log("NativeAd: failed to load. placement: %s", holder.placementId)
                    listener?.onAdFailed()
                    holder.listeners.removeObserver(this)
                }

                holder.ad != null -> {
                    val ad = holder.ad as NativeAdData
                    // An ad that expired before delivery counts as a failure.
                    if (!AATKit.isNativeAdExpired(ad)) {
                        listener?.also {
                            AATKit.reportAdSpaceForPlacement(holder.placementId)
                            it.onAdLoaded(holder.ad)
                        }
                    } else {
                        listener?.onAdFailed()
                    }
                    Logger.log("NativeAd: loaded. placement: %s", holder.placementId)
                    holder.listeners.removeObserver(this)
                }
            }
        }
    }

    companion object Companion {
        /**
         * Shared by all instances, so initialize runs its setup once for the class, however many
         * AdManager2 objects exist.
         */
        private var initialized = false
    }
}
