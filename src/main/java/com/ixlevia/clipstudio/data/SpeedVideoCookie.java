/*
 * Holds a playback speed and two flags, useAudio and useInterpolation, and passes them through a
 * Parcel. The no-argument constructor leaves speed at 0 and both flags false. No equals or
 * hashCode is defined, so instances compare by identity.
 */
package com.ixlevia.clipstudio.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SpeedVideoCookie implements Parcelable, Serializable {
    private static final long serialVersionUID = -1254651170921140000L;
    private static final String KEY_EXTRAS = "key.op.speed.v";

    private float speed;
    private boolean useAudio;
    private boolean useInterpolation;

    public SpeedVideoCookie() {
    }

    public float getSpeed() {
        return speed;
    }

    public boolean getUseAudio() {
        return useAudio;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.speed);
        // Each boolean goes into the Parcel as one byte after the float: 1 for true, 0 for false.
        dest.writeByte(this.useAudio ? (byte) 1 : (byte) 0);
        dest.writeByte(this.useInterpolation ? (byte) 1 : (byte) 0);
    }

    protected SpeedVideoCookie(Parcel in) {
        this.speed = in.readFloat();
        // Any byte other than 1 reads back as false.
        this.useAudio = in.readByte() == 1;
        this.useInterpolation = in.readByte() == 1;
    }

    public static final Creator<SpeedVideoCookie> CREATOR = new Creator<SpeedVideoCookie>() {
        @Override
        public SpeedVideoCookie createFromParcel(Parcel source) {
            return new SpeedVideoCookie(source);
        }

        @Override
        public SpeedVideoCookie[] newArray(int size) {
            return new SpeedVideoCookie[size];
        }
    };
}
