/*
 * Stores a crop as two points, (x1, y1) and (x2, y2), plus a ZoomState, and passes them through a
 * Parcel. The floats go first in the order x1, y1, x2, y2, then the zoom state as a Serializable,
 * and the constructor reads them back in that order. Equality and hashing cover the four
 * coordinates only. Two cookies with the same points but different zoom states are therefore
 * equal.
 */
package com.ixlevia.clipstudio.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlevia.photostudio.data.ZoomState;

import java.io.Serializable;

public class CropVideoCookie implements Parcelable, Serializable {

    private static final long serialVersionUID = 5740589320062681186L;
    private static final String KEY = "key.crop.cookies";

    /**
     * Declared as x1, x2, y1, y2 but parceled as x1, y1, x2, y2. When adding fields, follow the
     * constructor and writeToParcel, not this line.
     */
    private float x1, x2, y1, y2;

    private ZoomState zoomState;

    public CropVideoCookie(Parcel in) {
        this.x1 = in.readFloat();
        this.y1 = in.readFloat();
        this.x2 = in.readFloat();
        this.y2 = in.readFloat();
        // readSerializable returns Object, so the cast is needed. A null written by
        // writeSerializable reads back as null.
        this.zoomState = (ZoomState) in.readSerializable();
    }

    public float getX1() {
        return x1;
    }

    public float getX2() {
        return x2;
    }

    public float getY1() {
        return y1;
    }

    public float getY2() {
        return y2;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CropVideoCookie that = (CropVideoCookie) o;

        // Float.compare makes NaN equal to itself and tells -0.0f from +0.0f.
        if (Float.compare(that.x1, x1) != 0) return false;
        if (Float.compare(that.y1, y1) != 0) return false;
        if (Float.compare(that.x2, x2) != 0) return false;
        return Float.compare(that.y2, y2) == 0;
    }

    @Override
    public int hashCode() {
        // Both zeros hash to 0 because -0.0f == +0.0f is true. Every other value contributes its
        // raw bits, folded with 31.
        int result = (x1 != +0.0f ? Float.floatToIntBits(x1) : 0);
        result = 31 * result + (y1 != +0.0f ? Float.floatToIntBits(y1) : 0);
        result = 31 * result + (x2 != +0.0f ? Float.floatToIntBits(x2) : 0);
        result = 31 * result + (y2 != +0.0f ? Float.floatToIntBits(y2) : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.x1);
        dest.writeFloat(this.y1);
        dest.writeFloat(this.x2);
        dest.writeFloat(this.y2);
        dest.writeSerializable(this.zoomState);
    }

    public static final Parcelable.Creator<CropVideoCookie> CREATOR = new Parcelable.Creator<CropVideoCookie>() {
        @Override
        public CropVideoCookie createFromParcel(Parcel source) {
            return new CropVideoCookie(source);
        }

        @Override
        public CropVideoCookie[] newArray(int size) {
            return new CropVideoCookie[size];
        }
    };
}
