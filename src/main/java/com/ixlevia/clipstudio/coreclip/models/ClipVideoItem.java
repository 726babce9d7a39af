/*
 * A video clip item that keeps a list of typed VideoOperation edits, a trim interval and a
 * metadata string, all parcelled after the base ClipItem fields. Adding an operation of type 3 or
 * 6 replaces any earlier one of that type, and a trim cookie also recomputes the trim interval
 * from fractions of the full duration. getDuration combines the trim interval with the speed
 * operation of type 7, and getTrimInterval falls back to the full length when no trim is set.
 */
package com.ixlevia.clipstudio.coreclip.models;

import android.os.Parcel;

import com.ixlevia.clipstudio.data.Interval;
import com.ixlevia.clipstudio.data.SpeedVideoCookie;
import com.ixlevia.clipstudio.data.TrimVideoCookie;
import com.ixlevia.clipstudio.operations.VideoOperation;

import java.util.ArrayList;
import java.util.List;

public class ClipVideoItem extends ClipItem {

    public static final Creator<ClipVideoItem> CREATOR = new Creator<ClipVideoItem>() {
        @Override
        public ClipVideoItem createFromParcel(Parcel in) {
            return new ClipVideoItem(in);
        }

        @Override
        public ClipVideoItem[] newArray(int size) {
            return new ClipVideoItem[size];
        }
    };

    /**
     * The {@link VideoOperation} objects of this video item.
     */
    private ArrayList<VideoOperation> operations = new ArrayList<>();

    private String metadata = null;

    /**
     * Trimmed start and end of this video item.
     */
    private Interval trimInterval;

    protected ClipVideoItem(Parcel in) {
        super(in);
        operations = in.createTypedArrayList(VideoOperation.CREATOR);
        trimInterval = in.readParcelable(Interval.class.getClassLoader());
        metadata = in.readString();
    }

    /**
     * Trim cookie times are fractions of the full duration: 10000 ms with start 0.1 and end 0.5
     * gives an interval from 1000 to 5000.
     */
    private void applyTrim(TrimVideoCookie trimVideoCookie) {
        trimInterval = new Interval(
                (int) (durationMs * trimVideoCookie.getTimeStart()),
                (int) (durationMs * trimVideoCookie.getTimeEnd()
                ));

    }
    @Override
    public Interval getInterval() {
        // Returns a new Interval built from the trim bounds, so changes to it do not reach the
        // stored one.
        Interval interval = getTrimInterval();
        return new Interval(interval.getTimeStart(), interval.getTimeEnd());
    }

    @Override
    public long getDuration() {
        // Divides the trimmed length by the speed factor of operation type 7: 4000 ms at speed 2
        // gives 2000; without a trim the full duration is used.
        long duration = trimInterval != null  ? trimInterval.getDuration() :  getDurationMs();
        VideoOperation speed = getOperation(7);
        return speed != null ? (long) (duration / ((SpeedVideoCookie) speed.getCookie()).getSpeed()) :  duration;
    }

    /**
     * Adds new operation to the video
     */
    public int addOperation(VideoOperation videoOperation) {
        // A null operation is ignored, and the current count is returned.
        if (videoOperation == null) return operations.size();

        /*  Operations of types 3 and 6 can only appear once;
          a new one replaces the previous one */
        if (videoOperation.getType() == 3 || videoOperation.getType() == 6) {
            int i = indexOfOperation(videoOperation.getType());
            if (i != -1) {
                operations.set(i, videoOperation);
            } else {
                operations.add(videoOperation);
            }
            if (videoOperation.getCookie() instanceof TrimVideoCookie) {
                applyTrim((TrimVideoCookie) videoOperation.getCookie());
            }
        } else {
            operations.add(videoOperation);
        }
        return operations.size();
    }

    /**
     * Checks indicated type of edit exists.
     */
    public boolean hasOperation(int type) {
        return indexOfOperation(type) != -1;
    }

    /**
     * Get copy of full operations list.
     */
    public List<VideoOperation> getOperations() {
        return new ArrayList<>(operations);
    }

    /**
     * Get instance of VideoOperation by type.
     */
    public VideoOperation getOperation(int type) {
        int i = indexOfOperation(type);
        return i != -1 ? operations.get(i) : null;
    }

    public Interval getTrimInterval() {
        // Lazily defaults to the whole video, so after the first call the field stays non-null.
        if (trimInterval == null) {
            trimInterval = new Interval(0, durationMs);
        }
        System.out.println(":::" + ":start: " + trimInterval.getTimeStart() + " end: " + trimInterval.getTimeEnd() + " duration: " + trimInterval.getDuration());
        return trimInterval;
    }

    public int indexOfOperation(int type) {
        for (int i = 0; i < operations.size(); i++) {
            // Returns the first match, so for types that can repeat, getOperation only ever
            // reaches the earliest one.
            if (operations.get(i).getType() == type) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor: base fields, operations, trim interval,
        // then metadata.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(operations);
        dest.writeParcelable(trimInterval, flags);
        dest.writeString(metadata);
    }
}
