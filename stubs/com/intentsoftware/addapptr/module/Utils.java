/*
 * Stand-in for the AATKit ad SDK's helper that loads an ad image from its URL into a view; here
 * it goes through Glide.
 */
package com.intentsoftware.addapptr.module;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

public final class Utils {
    private Utils() {
    }

    public static void loadBitmapForView(String url, ImageView view) {
        Glide.with(view).load(url).into(view);
    }
}
