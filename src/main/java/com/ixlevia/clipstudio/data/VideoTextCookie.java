/*
 * Pairs a text cookie with a time Interval and with transition and overlay settings, and passes
 * them through a Parcel. The nested cookie and the interval are written as Parcelables. Equality
 * looks at the text cookie alone, so two cookies with the same text but different intervals or
 * transitions are equal. The protected Parcel constructor is the only constructor.
 */
package com.ixlevia.clipstudio.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlevia.photostudio.data.MultiTextCookie;

import java.io.Serializable;

public class VideoTextCookie implements Parcelable, Serializable {

    private static final long serialVersionUID = -1545741158955287703L;
    private static final String KEY = "key.vtext.cookies";

    private MultiTextCookie textCookie;
    private Interval interval;

    private int transitionEffectId;
    /**
     * The defaults of 600 here and -1 below are overwritten by the values the Parcel constructor
     * reads.
     */
    private long transitionEffectDuration = 600L;

    private int overlayComponentId = -1;

    protected VideoTextCookie(Parcel in) {
        // The read order must match writeToParcel: text cookie, interval, effect id, duration,
        // overlay id.
        textCookie = in.readParcelable(MultiTextCookie.class.getClassLoader());
        interval = in.readParcelable(Interval.class.getClassLoader());
        transitionEffectId = in.readInt();
        transitionEffectDuration = in.readLong();
        overlayComponentId = in.readInt();
    }

    public Interval getInterval() {
        return interval;
    }

    public MultiTextCookie getTextCookie() {
        return textCookie;
    }

    public long getTransitionEffectDuration() {
        return transitionEffectDuration;
    }

    public int getTransitionEffectId() {
        return transitionEffectId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VideoTextCookie that = (VideoTextCookie) o;

        // A null textCookie on this side throws NullPointerException. The interval, transition and
        // overlay fields play no part in the result.
        return textCookie.equals(that.getTextCookie());

    }

    @Override
    public int hashCode() {
        // Requires textCookie to be non-null. Like equals, rests on the text cookie alone.
        return textCookie.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.textCookie, flags);
        dest.writeParcelable(this.interval, flags);
        dest.writeInt(this.transitionEffectId);
        dest.writeLong(this.transitionEffectDuration);
        dest.writeInt(this.overlayComponentId);
    }

    public static final Parcelable.Creator<VideoTextCookie> CREATOR = new Parcelable.Creator<VideoTextCookie>() {
        @Override
        public VideoTextCookie createFromParcel(Parcel source) {
            return new VideoTextCookie(source);
        }

        @Override
        public VideoTextCookie[] newArray(int size) {
            return new VideoTextCookie[size];
        }
    };
}
