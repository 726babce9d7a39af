/*
 * Stand-in for the AATKit ad SDK: the view a banner placement shows in. The stand-in never puts
 * an ad into it, so it stays an empty FrameLayout.
 */
package com.intentsoftware.addapptr;

import android.content.Context;
import android.widget.FrameLayout;

public class BannerPlacementLayout extends FrameLayout {
    public BannerPlacementLayout(Context context) {
        super(context);
    }
}
