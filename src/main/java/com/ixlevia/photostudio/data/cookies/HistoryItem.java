/*
 * Holds one sampled stroke point: x, y, a spot width and a revert flag. It is Parcelable and
 * Java-serializable so a ColorSplashPath can carry lists of it. Its one constructor fills the
 * fields from a Parcel, so that constructor and writeToParcel must agree on field order.
 */
package com.ixlevia.photostudio.data.cookies;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class HistoryItem implements Parcelable, Serializable {
    private static final long serialVersionUID = -4256261072144123941L;
    
    private float x;
    private float y;
    private float spotWidth;
    private boolean isRevert;

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /**
     * Reads in the order writeToParcel writes: x, y, spotWidth, then a byte where only 1 means
     * revert.
     */
    public HistoryItem(Parcel in) {
        x = in.readFloat();
        y = in.readFloat();
        spotWidth = in.readFloat();
        isRevert = in.readByte() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        HistoryItem that = (HistoryItem) o;

        if (isRevert != that.isRevert) {
            return false;
        }
        // Float.compare makes NaN coordinates equal to each other and keeps 0.0 apart from -0.0.
        if (Float.compare(that.x, x) != 0) {
            return false;
        }
        if (Float.compare(that.y, y) != 0) {
            return false;
        }
        return Float.compare(that.spotWidth, spotWidth) == 0;
    }

    @Override
    public int hashCode() {
        // Folds in the revert flag first, then x, y and spotWidth, each step multiplying by 31. A
        // float equal to 0 under == adds 0.
        int result = (isRevert ? 1 : 0);
        result = 31 * result + (x != +0.0f ? Float.floatToIntBits(x) : 0);
        result = 31 * result + (y != +0.0f ? Float.floatToIntBits(y) : 0);
        result = 31 * result + (spotWidth != +0.0f ? Float.floatToIntBits(spotWidth) : 0);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(x);
        dest.writeFloat(y);
        dest.writeFloat(spotWidth);
        dest.writeByte((byte) (isRevert ? 1 : 0));
    }

    public static final Parcelable.Creator<HistoryItem> CREATOR = new Parcelable.Creator<HistoryItem>() {
        @Override
        public HistoryItem createFromParcel(Parcel in) {
            return new HistoryItem(in);
        }

        @Override
        public HistoryItem[] newArray(int size) {
            return new HistoryItem[size];
        }
    };
}
