/*
 * An image overlay that adds no fields of its own and reports the IMAGE overlay type.
 */
package com.ixlevia.clipstudio.coreclip.models;

import android.os.Parcel;

public class OverlayImageItem extends OverlayItem {

    public static final Creator<OverlayImageItem> CREATOR = new Creator<OverlayImageItem>() {
        @Override
        public OverlayImageItem createFromParcel(Parcel in) {
            return new OverlayImageItem(in);
        }

        @Override
        public OverlayImageItem[] newArray(int size) {
            return new OverlayImageItem[size];
        }
    };

    public OverlayImageItem() {
    }

    @Override
    public OverlayType getOverlayType() {
        return OverlayType.IMAGE;
    }

    @Override
    public boolean isVisibleAt(int timeStart) {
        // Visible at every time, whereas text overlays check their interval.
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the base OverlayItem fields are written, matching the Parcel constructor, which
        // reads nothing more.
        super.writeToParcel(dest, flags);
    }

    protected OverlayImageItem(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
