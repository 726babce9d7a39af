package com.nornera.android.ads.core;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view an ad's content (web markup or video) is shown in; it knows whether the ad is playing.
 */
public class AdContentView extends FrameLayout {

    private boolean adPlaying;

    public AdContentView(Context context) {
        super(context);
    }

    public boolean isAdPlaying() {
        return adPlaying;
    }

    public void setPlaying(boolean playing) {
        this.adPlaying = playing;
    }
}
