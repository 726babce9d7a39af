/*
 * Binds an AATKit native ad into a list item and chooses the layout by ad network. AdMob and DFP
 * ads use native_view_admob and register their views with a UnifiedNativeAdView, while other
 * networks use native_view_default with a call-to-action that forwards clicks to the ad layout.
 * bind detaches any previously held ad, fills the text, icon and rating views, then attaches the
 * new ad to the layout; recycle hides the item and detaches it. bindViews must run again after
 * each inflation because the view fields point into the current layout.
 */
package ads

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.intentsoftware.addapptr.AATKit
import com.intentsoftware.addapptr.AdNetwork
import com.intentsoftware.addapptr.ad.NativeAd
import com.intentsoftware.addapptr.ad.NativeAdData
import com.intentsoftware.addapptr.module.Utils
import com.ixlevia.photostudio.utils.SystemUtils
import com.ixlevia.valrivex.R
import kotlin.jvm.internal.Ref
import logging.Logger
import app.ui.imagelist.AdLoadResult

class NativeAdViewHolder(view: View, viewType: Int) :
    AdLoadResult<Any?>(view) {
    private var headlineView: TextView? = null
    private var iconView: View? = null
    private var bodyView: TextView? = null
    private var callToActionView: Button? = null
    private var advertiserView: TextView? = null
    private var ratingBar: RatingBar? = null
    /**
     * The ad currently attached to this item; bind and recycle detach it.
     */
    private var adData: NativeAdData? = null

    /**
     * Missing ids give null fields, which the bind helpers tolerate, but the headline and
     * call-to-action views are later used with !!, so every layout used here must contain
     * ad_headline and ad_call_to_action.
     */
    private fun bindViews() {
        headlineView = itemView.findViewById(R.id.ad_headline)
        iconView = itemView.findViewById(R.id.ad_app_image)
        bodyView = itemView.findViewById(R.id.ad_body)
        callToActionView = itemView.findViewById(R.id.ad_call_to_action)
        advertiserView = itemView.findViewById(R.id.ad_advertiser)
        ratingBar = itemView.findViewById(R.id.ad_stars)
    }

    /**
     * Receives the boxed layout, so a click reaches whatever layout bind last stored there.
     */
    private fun performAdClick(adLayout: Ref.ObjectRef<ViewGroup?>, view: View) {
        adLayout.element!!.performClick()
    }

    /**
     * A null url hides the icon, and an icon view that is not an ImageView is shown without
     * loading an image.
     */
    private fun bindIcon(view: View?, url: String?) {
        if (view == null) {
            return
        }
        if (url == null) {
            view.visibility = View.GONE
        } else {
            if (view is ImageView) {
                Utils.loadBitmapForView(url, view)
            }
            view.visibility = View.VISIBLE
        }
    }

    private fun bindRating(bar: RatingBar?, rating: NativeAd.NativeAdRating?) {
        if (bar == null) {
            return
        }
        if (rating == null) {
            bar.visibility = View.GONE
        } else {
            bar.rating = rating.value.toFloat()
            bar.visibility = View.VISIBLE
        }
    }

    private fun bindText(view: TextView?, text: String?) {
        if (view == null) {
            return
        }
        if (text == null) {
            view.visibility = View.GONE
        } else {
            view.text = text
            view.visibility = View.VISIBLE
        }
    }

    override fun bind(item: Any?) {
        if (item !is NativeAdData) {
            // Non-ad items are only logged, and the current ad stays attached.
            Logger.log("AATKit: %s", item)
            return
        }

        // Identity comparison: rebinding the same ad keeps it attached, while a different ad first
        // detaches the old one.
        if (adData !== item && adData != null) {
            AATKit.detachNativeAdFromLayout(adData!!)
        }

        adData = item

        val itemView = itemView as ViewGroup
        itemView.visibility = View.VISIBLE
        itemView.setBackgroundColor(SystemUtils.resolveThemeAttribute(this.itemView.context, R.attr.colorPrimary))
        val adLayout = Ref.ObjectRef<ViewGroup?>()
        // The item's first child, if any, must be a ViewGroup, or this cast throws.
        adLayout.element = (if (itemView.childCount == 0) null else itemView.getChildAt(0)) as ViewGroup?
        val child = itemView.findViewById<View?>(R.id.native_ad_content)
        if (AATKit.getNativeAdNetwork(item) == AdNetwork.ADMOB || AATKit.getNativeAdNetwork(item) == AdNetwork.DFP) {
            // An existing layout is reused only when the item contains native_ad_content;
            // otherwise the AdMob layout is inflated into the emptied item.
            if (adLayout.element == null || child == null) {
                itemView.removeAllViews()
                val inflate: View = View.inflate(itemView.context, R.layout.native_view_admob, itemView)
                adLayout.element = (inflate as ViewGroup).findViewById<ViewGroup?>(R.id.native_ad)
            }

            bindViews()
            // Clears any forwarding listener left from the default layout.
            callToActionView!!.setOnClickListener(null)
            // If the reused layout is not a UnifiedNativeAdView, view registration is skipped.
            val nativeAdView = adLayout.element as? UnifiedNativeAdView
            nativeAdView?.setCallToActionView(callToActionView)
            nativeAdView?.setBodyView(bodyView)
            nativeAdView?.setHeadlineView(headlineView)
            nativeAdView?.setIconView(iconView)



        } else if (adLayout.element == null || adLayout.element is UnifiedNativeAdView) {
            val nativeAdView = adLayout.element as? UnifiedNativeAdView
            if (nativeAdView != null) {
                nativeAdView.destroy()

                itemView.removeAllViews()
            }

            // With a root given, View.inflate returns itemView itself, so here the ad is attached
            // to the whole item.
            val inflate: View = View.inflate(itemView.context, R.layout.native_view_default, itemView)
            adLayout.element = inflate as ViewGroup
            bindViews()
            callToActionView!!.setOnClickListener { view: View ->
                this.performAdClick(
                    adLayout,
                    view
                )
            }
        }

        headlineView!!.text = AATKit.getNativeAdTitle(item)
        bindIcon(this.iconView, AATKit.getNativeAdIconUrl(item))
        bindText(bodyView, AATKit.getNativeAdDescription(item))
        bindText(callToActionView, AATKit.getNativeAdCallToAction(item))
        bindText(advertiserView, AATKit.getNativeAdAdvertiser(item))
        bindRating(ratingBar, AATKit.getNativeAdRating(item))

        val adLayoutView = adLayout.element
        if (adLayoutView != null) {
            // Attaching comes last, after every field is filled, and uses the icon view found by
            // bindViews.
            AATKit.attachNativeAdToLayout(item, adLayoutView, null, this.iconView)
        }
    }

    /**
     * The ad is detached here, and clearing adData means the next bind does not detach it again.
     */
    override fun recycle() {
        // Hidden rather than removed, so the next bind makes it visible again.
        itemView.visibility = View.GONE
        adData?.let { AATKit.detachNativeAdFromLayout(it) }
        adData = null
    }
}
