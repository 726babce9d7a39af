// Stand-in for the ads SDK's fullscreen ad renderer (an ad renderer is not rebuilt): an empty view that takes the ad and
// reports it loaded; it draws nothing and consumes no back press.
package com.nornera.android.ads.fullscreen;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.nornera.android.ads.models.BaseAdvertisement;

public class FullscreenAdView extends FrameLayout {
    private FullscreenAdListener listener;

    public FullscreenAdView(Context context) {
        super(context);
    }

    public void setAdListener(FullscreenAdListener listener) {
        this.listener = listener;
    }

    public void loadAdvertisement(BaseAdvertisement ad) {
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    public void setActivity(Activity activity) {
    }

    public void pause(boolean finishing) {
    }

    public void resume() {
    }

    public void destroy() {
        removeAllViews();
    }

    public boolean onBackPressed() {
        return false;
    }
}
