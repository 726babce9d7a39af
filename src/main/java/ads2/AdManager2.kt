/*
 * Wraps the Google Mobile Ads SDK behind the AdController contract, with banner, interstitial,
 * rewarded and native ads each kept in their own fields. Banners are attached to a container found
 * by id; layout changes on that container are reported as banner height. Interstitial and rewarded
 * ads are loaded first and shown later, and the saved close and reward listeners get the SDK
 * callbacks. Native ads come from CachedAd holders shared across list positions, and their results
 * are posted through each holder's listeners. initialize must run before native requests, because
 * it creates the holders that getNativeAdHolder looks up.
 */
package ads2

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.annotation.IdRes
import androidx.core.app.ComponentActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.ixlevia.photostudio.removeViewById
import com.ixlevia.photostudio.utils.Logger
import com.ixlevia.photostudio.utils.SystemUtils
import com.ixlevia.valrivex.R
import com.ixlevia.valrivex.core.App
import ads.AdController
import app.ui.imagelist.AdLoadResult
import ads.NativeAdViewHolder

/**
 * Also acts as the layout-change listener on each banner container, so the same instance is added
 * in showBanner and removed in removeBanner.
 */
class AdManager2 : AdController(), View.OnLayoutChangeListener {

    companion object {
        private const val nativeAdUnitId = "YOUR_NATIVE_AD_UNIT_ID"
        private const val rewardedAdUnitId = "YOUR_REWARDED_AD_UNIT_ID"

        private const val bannerAdUnitId = "YOUR_BANNER_AD_UNIT_ID"

        private const val interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID"

        /**
         * Kept in the companion object, so the SDK setup in initialize runs once for all
         * instances in the process.
         */
        private var adsInitialized = false

        private fun buildAdRequest(): AdRequest {
            return AdRequest.Builder().build()
        }

        /**
         * Converts the screen width from pixels to dp for an adaptive anchored banner; for
         * example, 1080 px at density 2.75 gives 392.7, which toInt truncates to 392 dp.
         */
        private fun buildAdSize(activity: Activity): AdSize {
            val display = activity.windowManager.defaultDisplay

            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)

            val widthPixels = outMetrics.widthPixels
            val density = outMetrics.density

            val adWidth = (widthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
        }
    }

    /**
     * Time of the last interstitial click, close or leave, in epoch milliseconds; starting at 0
     * makes isLastAdStale true until the first interaction.
     */
    private var lastAdTime: Long = 0L

    override fun isAdEnabled() = true

    /**
     * Reports the loading flag rather than a loaded ad; showRewardedAd sets it while a load it
     * started is pending and clears it once an ad is shown.
     */
    override fun hasRewardedAd() = loadingRewarded

    override fun shouldShowAds() = false

    private var interstitialAd: InterstitialAd? = null
    private var rewardedAd: RewardedAd? = null
    /**
     * Set by interstitialAdListener.onAdLoaded and cleared whenever showInterstitial runs, so each
     * loaded interstitial counts as ready once.
     */
    private var interstitialLoaded = false
    private var closeListener: AdClosedListener? = null
    private var rewardListener: RewardedAdCallback2<Any>? = null
    private var loadingRewarded = false

    override fun setAdClosedListener(listener: AdClosedListener?) {
        closeListener = listener
    }

    override fun setRewardedListener(listener: RewardedAdCallback2<*>?) {
        // Unchecked cast to a star-free type so SDK reward items can be passed to the listener.
        rewardListener = listener as RewardedAdCallback2<Any>?
    }

    override fun setRewardedLoading(loading: Boolean) {
        loadingRewarded = loading
    }

    /**
     * A loaded ad is shown and the close listener fires later from onAdClosed; otherwise the close
     * listener fires at once, so the caller continues even without an ad.
     */
    override fun showInterstitial(activity: ComponentActivity) {
        val ad = interstitialAd
        if (ad != null && ad.isLoaded) {
            ad.show()
            interstitialLoaded = false
            return
        }
        closeListener?.onAdClosed()
        closeListener = null
        interstitialLoaded = false
    }

    override fun showRewardedAd(context: Context) {
        if (rewardedAd?.isLoaded == true) {
            // Requires an Activity context; the SDK callbacks are forwarded to whatever
            // rewardListener holds when they arrive.
            rewardedAd?.show(context as Activity, object : RewardedAdCallback() {
                override fun onRewardedAdOpened() {
                    rewardListener?.onRewardedAdOpened()
                }
                override fun onRewardedAdClosed() {
                    rewardListener?.onRewardedAdDismissed()
                }
                override fun onUserEarnedReward(reward: RewardItem) {
                    rewardListener?.onUserEarnedReward(reward)
                }
            })
            setRewardedLoading(false)
        } else {
            // Cleared so loadRewardedAd builds a new RewardedAd.
            rewardedAd = null
            loadRewardedAd(context)
            // Must come after loadRewardedAd, which skips loading while this flag is true.
            setRewardedLoading(true)
        }
    }

    /**
     * Dropping the ad makes the next loadRewardedAd build a fresh RewardedAd.
     */
    override fun releaseRewardedAd(context: Context) {
        super.releaseRewardedAd(context)
        rewardedAd = null
        rewardListener = null
    }

    override fun removeBanner(activity: ComponentActivity) {
        removeBanner(activity, null, R.id.banner_layout)
    }

    override fun removeBanner(activity: ComponentActivity, container: View?, @IdRes resId: Int) {
        // Without a container the id is looked up in the whole activity; a missing view or a
        // non-ViewGroup ends the call.
        val layout = (if (container == null) activity.findViewById<View>(resId) else container.findViewById<View>(resId)) as? ViewGroup ?: return
        val adView = layout.findViewById<View>(R.id.ad_view)
        if (adView is AdView) {
            adView.destroy()
        }
        // Errors from detaching the listener or clearing views are swallowed, so a failed removal
        // does not stop the caller.
        try {
            layout.removeOnLayoutChangeListener(this)
            layout.removeAllViews()
            // Height 0 tells listeners that no banner space is in use any more.
            notifyBannerHeight(activity, 0)
        } catch (ignore: Exception) {
        }
    }

    override fun showBanner(activity: ComponentActivity) {
        showBanner(activity, null, R.id.banner_layout)
    }

    override fun showBanner(activity: ComponentActivity, container: View?, @IdRes resId: Int) {
        val layout = (if (container == null) activity.findViewById<View>(resId) as? ViewGroup else container.findViewById<View>(resId) as? ViewGroup) ?: return

        layout.addOnLayoutChangeListener(this)

        // With no network the listener is still attached, but no ad is requested.
        if (SystemUtils.isNetworkAvailable(activity)) {
            try {
                var adContainer = layout.findViewById<View>(R.id.ad_view)
                var adView: AdView? = null
                // Any non-AdView that holds the ad_view id is replaced; an existing AdView is
                // reused and only asked to load again.
                if (adContainer !is AdView) {
                    layout.removeViewById(R.id.ad_view)
                    adView = AdView(activity)
                    adView.id = R.id.ad_view
                    adView.adUnitId = bannerAdUnitId
                    adView.adSize = buildAdSize(activity)
                    layout.addView(adView, createAdLayoutParams())
                    adContainer = adView
                }
                adContainer.loadAd(buildAdRequest())
            } catch (e: Throwable) {
                Logger.error(e)
            }
        }
    }

    /**
     * Only vertical moves are reported; for example, a banner growing from 0 to 150 px reports
     * 150, while a width-only change reports nothing.
     */
    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        if (bottom != oldBottom || top != oldTop) {
            notifyBannerHeight(v.context, v.height)
        }
    }

    // True when more than 30 seconds have passed since the last ad interaction
    private fun isLastAdStale(): Boolean {
        // 30000 ms is 30 seconds; with lastAdTime at 0 this is true from the first call.
        return System.currentTimeMillis() - lastAdTime > 30000L
    }

    /**
     * An interstitial counts as ready only if one has loaded and no interstitial click, close or
     * leave happened in the last 30 seconds.
     */
    override fun isAdReady() = interstitialLoaded && isLastAdStale()

    /**
     * The ad object is created once; the listener is set again on each call, and a request is made
     * only when the ad is neither loaded nor loading.
     */
    override fun loadInterstitial(context: Context) {
        if (interstitialAd == null) {
            interstitialAd = InterstitialAd(context)
            interstitialAd!!.adUnitId = interstitialAdUnitId
        }

        interstitialAd?.let {
            it.adListener = interstitialAdListener
            if (!it.isLoaded && !it.isLoading) {
                it.loadAd(buildAdRequest())
            }
        }
    }

    override fun loadRewardedAd(context: Context) {
        if (rewardedAd == null) {
            rewardedAd = RewardedAd(context, rewardedAdUnitId)
        }
        // While a shown-triggered load is pending, the call does nothing, so the listener and
        // request are not replaced.
        if (!loadingRewarded) {
            // The context must implement RewardedAdCallback2; any other context fails this cast.
            rewardListener = context as RewardedAdCallback2<Any>

            rewardedAd?.let {
                if (!it.isLoaded) {
                    it.loadAd(buildAdRequest(), object : RewardedAdLoadCallback() {
                        override fun onRewardedAdLoaded() {
                            rewardListener?.onRewardedAdLoaded()
                        }
                        override fun onRewardedAdFailedToLoad(error: LoadAdError?) {
                            // A null error is reported as code -1.
                            rewardListener?.onRewardedAdFailed(error?.code ?: -1)
                        }
                    })
                }
            }
        }
    }

    override fun initialize(activity: ComponentActivity) {
        // The flag lives in the companion, so later instances skip SDK setup and native holder
        // creation.
        if (adsInitialized) return
        val testDevices = listOf(
            "B3EEABB8EE11C2BE770B684D95219ECB",
            "1F0A077EFE2CC3B8CD92EE94B257043C",
            "4C0E127B135C8A71BCF4ACFB405EC597",
            "DBE27D43A0141321AC6C9E85B54976ED",
            "E0698EB06DBD358D205CBD09F67CA13E"
        )
        val requestConfiguration = RequestConfiguration.Builder()
            .setTestDeviceIds(testDevices)
            .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G)
            .build()

        MobileAds.initialize(activity)
        MobileAds.setRequestConfiguration(requestConfiguration)
        // Volume 0 mutes ad audio across the app.
        MobileAds.setAppVolume(0f)

        initNativeAdHolders()
        adsInitialized = true

        dismiss()
    }

    private val interstitialAdListener = object : AdListener() {
        override fun onAdClicked() {
            super.onAdClicked()
            refreshTimestamp()
        }

        // The close listener is cleared after firing, so each listener receives one close.
        override fun onAdClosed() {
            super.onAdClosed()
            closeListener?.onAdClosed()
            closeListener = null
            refreshTimestamp()
        }

        override fun onAdLeftApplication() {
            super.onAdLeftApplication()
            refreshTimestamp()
        }

        override fun onAdLoaded() {
            super.onAdLoaded()
            // This flag and the 30-second check together decide isAdReady.
            interstitialLoaded = true
            interstitialListener?.onInterstitialAdLoaded()
        }
    }

    /**
     * One CachedAd is shared by positions 0, 1 and 2, so a load or show for any of them affects
     * all three.
     */
    protected fun initNativeAdHolders() {
        val holder = CachedAd()
        nativeAdHolderMap.put(0, holder)
        nativeAdHolderMap.put(1, holder)
        nativeAdHolderMap.put(2, holder)
    }

    fun createNativeAdView(context: Context): View {
        return View.inflate(context, R.layout.native_view_admob, null)
    }

    override fun bindAdViewHolder(viewHolder: RecyclerView.ViewHolder) {
        if (viewHolder is NativeAdViewHolder) {
            viewHolder.bind(null)
        }
    }

    override fun requestNativeAd(activity: ComponentActivity, position: Int, scope: Int, adRequestListener: AdRequestListener) {
        showNativeAd(activity, position, adRequestListener)
    }

    /**
     * loadNativeAd runs first, so a fresh request has already set loading and the observer branch
     * then waits for it.
     */
    private fun showNativeAd(activity: ComponentActivity, position: Int, adRequestListener: AdRequestListener?) {
        val holder = getNativeAdHolder(position) ?: return
        loadNativeAd(activity, position)

        if (holder.shown) {
            adRequestListener?.onAdFailed()
        } else if (holder.loading) {
            // The observer waits for the first non-expired update, then reports a failed (shown)
            // or loaded holder and detaches itself.
            holder.listeners.observe(activity, object : Observer<CachedAd> {
                override fun onChanged(value: CachedAd) {
                    if (!value.isExpired()) {
                        if (adRequestListener != null) {
                            if (value.shown) {
                                adRequestListener.onAdFailed()
                            } else {
                                adRequestListener.onAdLoaded(value.ad)
                            }
                        }
                        value.listeners.removeObserver(this)
                    }
                }
            })
        } else {
            // Neither loading nor shown means the holder's current ad can be delivered directly.
            adRequestListener?.onAdLoaded(holder.ad)
        }
    }

    override fun loadAd(context: Context): AdLoadResult<Any?> {
        return loadAdInternal(context, 0)
    }

    /**
     * Builds a full-width, wrap-height list item around the native layout; position 0 is what
     * loadAd passes.
     */
    override fun loadAdInternal(context: Context, position: Int): AdLoadResult<Any?> {
        val adContainer = createNativeAdView(context)
        adContainer.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return NativeAdViewHolder(adContainer, position)
    }

    private fun createAdLayoutParams(): ViewGroup.LayoutParams {
        val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
        return layoutParams
    }

    private fun getNativeAdHolder(position: Int): CachedAd? {
        return nativeAdHolderMap[position]
    }

    /**
     * A new load starts only when none is in flight and the holder has no ad, an expired ad, or an
     * ad already shown.
     */
    fun loadNativeAd(context: Context, position: Int) {
        val holder = getNativeAdHolder(position) ?: return
        if (!holder.loading) {
            if (holder.ad == null || holder.isExpired() || holder.shown) {
                if (holder.ad != null) {
                    (holder.ad as UnifiedNativeAd).destroy()
                    holder.ad = null
                }
                holder.loading = true
                holder.shown = false
                val adLoader = AdLoader.Builder(context, nativeAdUnitId)
                    .forUnifiedNativeAd { unifiedNativeAd ->
                        onNativeAdLoaded(holder, unifiedNativeAd)
                    }
                    .withAdListener(object : AdListener() {
                        override fun onAdFailedToLoad(errorCode: Int) {
                            // Marking a failed load as shown makes waiting observers report
                            // failure and lets the next request start a new load.
                            holder.shown = true
                            holder.loading = false
                            holder.listeners.postValue(holder)
                        }
                    })
                    .withNativeAdOptions(
                        NativeAdOptions.Builder().setAdChoicesPlacement(
                            if (position == 4) {
                                NativeAdOptions.ADCHOICES_BOTTOM_LEFT
                            } else {
                                NativeAdOptions.ADCHOICES_TOP_RIGHT
                            }
                        ).build())
                    .build()
                adLoader.loadAd(buildAdRequest())
            }
        }
    }

    private fun onNativeAdLoaded(holder: CachedAd, ad: UnifiedNativeAd) {
        // The load time is recorded with the ad, and posting the holder wakes observers added in
        // showNativeAd.
        holder.loadedAt = System.currentTimeMillis()
        holder.loading = false
        holder.ad = ad
        holder.listeners.postValue(holder)
    }

    private fun refreshTimestamp() {
        lastAdTime = System.currentTimeMillis()
        // The timestamp is also written to preferences under key.timestamp; this class reads only
        // the in-memory value.
        App.getPreferences().putLong("key.timestamp", lastAdTime)
    }
}
