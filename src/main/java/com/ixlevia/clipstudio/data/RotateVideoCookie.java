/*
 * Wraps a single int angle that travels through a Parcel and compares by value. Only the Parcel
 * constructor creates it, so the default of 0 is always replaced by the parceled angle.
 */
package com.ixlevia.clipstudio.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class RotateVideoCookie implements Parcelable, Serializable {

    private static final long serialVersionUID = -1254651170921140922L;
    private static final String KEY = "key.rotate.cookies";

    private int angle = 0;

    public RotateVideoCookie(Parcel in) {
        this.angle = in.readInt();
    }

    public int getAngle() {
        return angle;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RotateVideoCookie that = (RotateVideoCookie) o;

        return that.angle == angle;
    }

    @Override
    public int hashCode() {
        // The hash is the angle times 31, so 90 gives 2790. Equal angles always give equal hashes.
        int result = angle;
        result = 31 * result;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constructor reads back this single int.
        dest.writeInt(this.angle);
    }

    public static final Parcelable.Creator<RotateVideoCookie> CREATOR = new Parcelable.Creator<RotateVideoCookie>() {
        @Override
        public RotateVideoCookie createFromParcel(Parcel source) {
            return new RotateVideoCookie(source);
        }

        @Override
        public RotateVideoCookie[] newArray(int size) {
            return new RotateVideoCookie[size];
        }
    };
}
