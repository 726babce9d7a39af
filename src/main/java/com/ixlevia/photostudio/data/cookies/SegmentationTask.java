/*
 * A ColorSplashPath subclass that adds an integer type, a URI string and the original photo ratio,
 * and can be copied or sent through an Android Parcel. The copy constructor and the parcel
 * constructor both let the superclass fill its part first, then set the three extra fields.
 * writeToParcel writes the superclass data and then these fields in the same order the parcel
 * constructor reads them, so the two must stay matched.
 */
package com.ixlevia.photostudio.data.cookies;

import android.os.Parcel;
import android.os.Parcelable;

import model.SourceItem;

public class SegmentationTask extends ColorSplashPath {
    /**
     * Android's Parcelable machinery uses CREATOR to rebuild instances; createFromParcel hands the
     * parcel to the package-private constructor below.
     */
    final public static Parcelable.Creator<SegmentationTask> CREATOR = new Parcelable.Creator<SegmentationTask>() {
        public SegmentationTask createFromParcel(Parcel source) {
            return new SegmentationTask(source);
        }

        public SegmentationTask[] newArray(int size) {
            return new SegmentationTask[size];
        }
    };
    private final int type;
    private String uriStr;
    private float originalPhotoRatio;

    public SegmentationTask(SegmentationTask segmentationTask) {
        super(segmentationTask);
        this.type = segmentationTask.type;
        this.uriStr = segmentationTask.uriStr;
        this.originalPhotoRatio = segmentationTask.originalPhotoRatio;
    }

    @Override
    public SourceItem copy() {
        // The three own fields are assigned directly, and the superclass copy constructor handles
        // the inherited state.
        return new SegmentationTask(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass data goes first because the parcel constructor calls super(in) before reading
        // type, uriStr and originalPhotoRatio.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.type);
        dest.writeString(this.uriStr);
        dest.writeFloat(this.originalPhotoRatio);
    }

    SegmentationTask(Parcel in) {
        super(in);
        this.type = in.readInt();
        this.uriStr = in.readString();
        this.originalPhotoRatio = in.readFloat();
    }
}
