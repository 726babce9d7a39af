/*
 * Renders a display ad's markup in one AdWebView that it adds to the ad's content view. The first
 * bind creates the web view, connects it to the listener and sizes it from the ad; every bind then
 * loads the ad's markup. The listener turns web view clicks, errors and load completion into the
 * base renderer's handleClick, notifyError and notifyLoaded. destroy releases the web view before
 * the base class tears down.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.R;
import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.models.BaseAdvertisement;
import com.nornera.android.ads.models.DisplayAd;
import com.nornera.android.ads.views.AdWebView;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.private_.FloatSize;
import com.nornera.android.core.util.SizeTransformer;
import com.nornera.android.core.util.Validator;

public class WebAdRenderer extends com.nornera.android.ads.core.AdRenderer<DisplayAd> {

    private final static String LOG_TAG = com.nornera.android.core.log.LogTag.of(WebAdRenderer.class);

    private AdWebView webView;
    private SizeTransformer sizeCalculator;

    private com.nornera.android.ads.core.AdWebViewClient webViewListener = new com.nornera.android.ads.core.AdWebViewClient() {
        @Override
        public boolean onUrlClicked(AdWebView webView, String uri, boolean touched) {
            // Returns true on every path, including dropped clicks and failures; any Throwable
            // from validation, action creation or click handling is logged under the
            // click-handling error code rather than thrown.
            try {
                Validator.notNull(webView.getAd(), "AdView ad");
                // Only clicks the web view reports as touched reach handleClick; the rest are
                // logged and dropped.
                if (touched) {
                    WebAdRenderer.this.handleClick(webView.getAd(),
                            com.nornera.android.ads.core.ClickActionFactory.create(webView.getAd(), uri));
                } else {
                    DevLogger.i("Click dismissed because the AdView was not recently touched.");
                }
            } catch (Throwable t) {
                AdsServiceLocator.getLogger().logError(getTag(), t, com.nornera.android.ads.core.ErrorCodes.CLICK_HANDLING);
            }
            return true;
        }

        @Override
        public void onError(AdWebView webView, AdError error, String description, String failingUrl) {
            WebAdRenderer.this.notifyError(error);
        }

        @Override
        public void onLoaded(AdWebView webView) {
            // The content view may be null here; notifyLoaded below still runs in that case.
            AdContentView adView = WebAdRenderer.this.getAdView();
            if (adView != null) {
                if (adView.getType() == AdType.SMART_BANNER) {
                    adView.setBackgroundResource(R.drawable.ilm_smart_banner_texture);
                }
                if (adView.isAttachedToWindow()) {
                    adView.invalidate();
                }
            }
            WebAdRenderer.this.notifyLoaded(webView.getAd());
        }
    };

    public WebAdRenderer(AdContentView adView) {
        super(adView);
        this.sizeCalculator = AdsServiceLocator.getTransformer();
    }

    static String getTag() {
        return LOG_TAG;
    }

    @Override
    protected void bind(AdContentView adView, DisplayAd ad) {
        // The web view is built and added only on the first bind, so its layout params come from
        // the first ad; later binds reuse it and only reload markup.
        if (webView == null) {
            this.webView = new AdWebView(adView.getContext());
            this.webView.setAdWebViewClient(webViewListener);
            this.webView.setAdContentView(adView);

            adView.addView(webView, createLayoutParams(adView.getContext(), adView.getType(), ad));
        }
        webView.loadAd(ad, ad.getMarkup());
    }

    private FrameLayout.LayoutParams createLayoutParams(
            Context context,
            AdType type,
            BaseAdvertisement ad) {
        // A transformed width or height of 0 or less becomes MATCH_PARENT, and the view is
        // centered.
        FloatSize adSize = new FloatSize();
        sizeCalculator.transform(ad.getSize(), adSize);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(adSize.width > 0 ? (int) adSize.width : FrameLayout.LayoutParams.MATCH_PARENT,
                adSize.height > 0 ? (int) adSize.height : FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);

        if (type == AdType.SMART_BANNER) {
            // Each width is truncated to int before subtracting; e.g. screen width 1080 and ad
            // width 960.7 give (1080 - 960) / 2 = 60 on left and right, and a result of 0 or less
            // adds no margins.
            int margin = ((int) sizeCalculator.getScreenSize(context).width - (int) adSize.width) / 2;
            if (margin > 0) params.setMargins(margin, 0, margin, 0);
        }

        return params;
    }

    @Override
    public void destroy() {
        // If bind never ran there is no web view to release.
        if (webView != null) {
            webView.destroy();
        }
        super.destroy();
    }
}
