/*
 * Holds four float values (scale, dx, dy and ratio), carries them through an Android Parcel and
 * compares them by value. The Parcel stores bare floats with no names, so the Parcel constructor
 * and writeToParcel must keep the same field order.
 */
package com.ixlevia.clipstudio.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ArrangeCookie implements Parcelable, Serializable {
    private static final long serialVersionUID = 7976381616244852754L;
    private static final String KEY = "key.arrange.cookies";

    private float scale;
    private float dx;
    private float dy;

    private float ratio;

    /**
     * Reads the four floats in the exact order writeToParcel writes them. Swapping two lines would
     * silently swap values rather than fail.
     */
    public ArrangeCookie(Parcel in) {
        this.scale = in.readFloat();
        this.dx = in.readFloat();
        this.dy = in.readFloat();
        this.ratio = in.readFloat();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ArrangeCookie that = (ArrangeCookie) o;

        // Float.compare, not ==, so NaN equals NaN and -0.0f differs from +0.0f.
        if (Float.compare(that.scale, scale) != 0) return false;
        if (Float.compare(that.dx, dx) != 0) return false;
        if (Float.compare(that.dy, dy) != 0) return false;
        return Float.compare(that.ratio, ratio) == 0;
    }

    @Override
    public int hashCode() {
        // -0.0f != +0.0f is false, so both zeros hash to 0 even though equals tells them apart,
        // which the hash contract allows. Other values use their bit pattern, folded with 31.
        int result = (scale != +0.0f ? Float.floatToIntBits(scale) : 0);
        result = 31 * result + (dx != +0.0f ? Float.floatToIntBits(dx) : 0);
        result = 31 * result + (dy != +0.0f ? Float.floatToIntBits(dy) : 0);
        result = 31 * result + (ratio != +0.0f ? Float.floatToIntBits(ratio) : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.scale);
        dest.writeFloat(this.dx);
        dest.writeFloat(this.dy);
        dest.writeFloat(this.ratio);
    }

    public static final Parcelable.Creator<ArrangeCookie> CREATOR = new Parcelable.Creator<ArrangeCookie>() {
        @Override
        public ArrangeCookie createFromParcel(Parcel source) {
            return new ArrangeCookie(source);
        }

        @Override
        public ArrangeCookie[] newArray(int size) {
            return new ArrangeCookie[size];
        }
    };
}
