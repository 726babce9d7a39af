/*
 * An image clip item that is parcelled with an edit cookie after the base ClipItem fields and
 * exposes that cookie's crop rectangle as its bounds.
 */
package com.ixlevia.clipstudio.coreclip.models;

import android.graphics.RectF;
import android.os.Parcel;

import com.ixlevia.clipstudio.data.ClipImageEditCookie;
import com.ixlevia.clipstudio.data.Interval;

public class ClipImageItem extends ClipItem {

    public static final Creator<ClipImageItem> CREATOR = new Creator<ClipImageItem>() {
        @Override
        public ClipImageItem createFromParcel(Parcel in) {
            return new ClipImageItem(in);
        }

        @Override
        public ClipImageItem[] newArray(int size) {
            return new ClipImageItem[size];
        }
    };

    private ClipImageEditCookie editCookie;

    protected ClipImageItem(Parcel in) {
        super(in);
        editCookie = in.readParcelable(ClipImageEditCookie.class.getClassLoader());
    }

    @Override
    public Interval getInterval() {
        // The interval always runs from 0 to the full duration; no trim is applied to images.
        return new Interval(0, (int) durationMs);
    }

    public RectF getBounds() {
        return editCookie.getCropRect();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor: base fields first, then the edit cookie.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(editCookie, flags);
    }
}
