/*
 * A span between two long times, timeStart and timeEnd, with a duration, an inclusive membership
 * test, value equality and both Parcel and Java serialization. The constructors accept the ends in
 * any order, so the duration can come out negative.
 */
package com.ixlevia.clipstudio.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Interval implements Parcelable, Serializable {
    private static final long serialVersionUID = 4595928135168361250L;

    private long timeStart;
    private long timeEnd;

    public Interval(long timeStart, long timeEnd) {
        this.timeStart = timeStart;
        this.timeEnd = timeEnd;
    }

    /**
     * Start 1000 and end 3000 give 2000. With the ends swapped the result is -2000.
     */
    public long getDuration() {
        return timeEnd - timeStart;
    }

    public long getTimeEnd() {
        return timeEnd;
    }

    public long getTimeStart() {
        return timeStart;
    }

    /**
     * Both ends count. For 1000..3000, contains(1000) and contains(3000) are true and
     * contains(3001) is false.
     */
    public boolean contains(long time) {
        return time >= timeStart && time <= timeEnd;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Interval interval = (Interval) o;

        if (interval.timeEnd != timeEnd) return false;
        return interval.timeStart == timeStart;

    }

    @Override
    public int hashCode() {
        // Computed in long, then cast, which keeps the low 32 bits. Start 1000 and end 3000 give
        // 31000 + 3000 = 34000.
        return (int) (timeStart * 31 + timeEnd);
    }

    @Override
    public String toString() {
        return "Interval{" +
                "timeStart=" + timeStart +
                ", timeEnd=" + timeEnd +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads timeStart then timeEnd, matching this order.
        dest.writeLong(this.timeStart);
        dest.writeLong(this.timeEnd);
    }

    public Interval(Parcel in) {
        this.timeStart = in.readLong();
        this.timeEnd = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Interval> CREATOR = new Parcelable.Creator<Interval>() {
        @Override
        public Interval createFromParcel(Parcel source) {
            return new Interval(source);
        }

        @Override
        public Interval[] newArray(int size) {
            return new Interval[size];
        }
    };
}
