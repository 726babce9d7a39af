// Stand-in for the location/ads SDK core (outside code, served by no registry): turns pixel dimensions into density-independent pixels; the screen's orientation.
package com.nornera.android.core.util;

import android.content.Context;
import android.graphics.Rect;

import com.nornera.android.core.private_.Size;

public class DimensionTransformer {
    private final float density;

    public DimensionTransformer(float density) {
        this.density = density;
    }

    public void transformSize(Size source, Size destination) {
        destination.set(toDp(source.width), toDp(source.height));
    }

    public void transformRect(Rect source, Rect destination) {
        destination.set(toDp(source.left), toDp(source.top), toDp(source.right), toDp(source.bottom));
    }

    public int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    private int toDp(int pixels) {
        return Math.round(pixels / density);
    }
}
