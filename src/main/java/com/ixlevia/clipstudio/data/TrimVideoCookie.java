/*
 * Describes a trim of one clip as an int clip id plus float start and end times. Besides Parcel
 * support, it has helpers that put the cookie into an Intent under a fixed key and read it back
 * from a Bundle such as that Intent's extras. Equality and hashing cover all three fields.
 */
package com.ixlevia.clipstudio.data;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class TrimVideoCookie implements Parcelable, Serializable {

    private static final long serialVersionUID = -1254651170921140922L;
    private static final String KEY = "key.trim.cookies";

    private int clipVideoId;
    private float timeStart, timeEnd;

    /**
     * Returns null when extras are null or lack the key, so callers must check. Otherwise the
     * stored Parcelable is returned as this type.
     */
    public static TrimVideoCookie fromBundle(Bundle extras) {
        if (extras != null && extras.containsKey(KEY)) {
            return extras.getParcelable(KEY);
        }
        return null;
    }

    /**
     * A null intent throws IllegalArgumentException. A null cookie is not checked here.
     */
    public static void putInIntent(Intent intent, TrimVideoCookie trimVideoCookie) {
        if (intent == null) {
            throw new IllegalArgumentException("Intent shouldn't be nullable");
        }
        // The cast selects putExtra(String, Parcelable). This class is both Parcelable and
        // Serializable, so without the cast the call would be ambiguous.
        intent.putExtra(KEY, (Parcelable) trimVideoCookie);
    }

    public TrimVideoCookie(int clipVideoId, float timeStart, float timeEnd) {
        this.clipVideoId = clipVideoId;
        this.timeStart = timeStart;
        this.timeEnd = timeEnd;
    }

    public float getTimeEnd() {
        return timeEnd;
    }

    public float getTimeStart() {
        return timeStart;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TrimVideoCookie that = (TrimVideoCookie) o;

        if (clipVideoId != that.clipVideoId) return false;
        if (Float.compare(that.timeStart, timeStart) != 0) return false;
        return Float.compare(that.timeEnd, timeEnd) == 0;
    }

    @Override
    public int hashCode() {
        // Zeros get no special case here: -0.0f and +0.0f hash differently, consistent with
        // Float.compare in equals.
        int result = Float.floatToIntBits(timeStart);
        result = 31 * result + Float.floatToIntBits(timeEnd);
        result = 31 * result + clipVideoId;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as int, float, float; the Parcel constructor reads the same sequence.
        dest.writeInt(this.clipVideoId);
        dest.writeFloat(this.timeStart);
        dest.writeFloat(this.timeEnd);
    }

    public TrimVideoCookie(Parcel in) {
        this.clipVideoId = in.readInt();
        this.timeStart = in.readFloat();
        this.timeEnd = in.readFloat();
    }

    public static final Parcelable.Creator<TrimVideoCookie> CREATOR = new Parcelable.Creator<TrimVideoCookie>() {
        @Override
        public TrimVideoCookie createFromParcel(Parcel source) {
            return new TrimVideoCookie(source);
        }

        @Override
        public TrimVideoCookie[] newArray(int size) {
            return new TrimVideoCookie[size];
        }
    };
}
