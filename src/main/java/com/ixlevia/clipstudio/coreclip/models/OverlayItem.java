package com.ixlevia.clipstudio.coreclip.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable base for overlays drawn over the clip. Subclasses write these fields first, then
 * their own, and read them back in the same order.
 */
public abstract class OverlayItem implements Parcelable {

    public OverlayItem() {
    }

    protected OverlayItem(Parcel in) {
    }

    public abstract OverlayType getOverlayType();

    /**
     * Whether the overlay shows at the given clip time (ms).
     */
    public abstract boolean isVisibleAt(int timeStart);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
