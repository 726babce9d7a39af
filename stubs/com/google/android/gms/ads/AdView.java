/*
 * Stand-in for the Google Mobile Ads banner view (play-services-ads is not served). It is an
 * empty view that never loads an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public void destroy() {
        removeAllViews();
    }
}
