package com.nornera.android.ads.views;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The frame a fullscreen ad is shown in.
 */
public class CloseableLayout extends FrameLayout
{
    public CloseableLayout(Context context)
    {
        super(context);
    }
}
