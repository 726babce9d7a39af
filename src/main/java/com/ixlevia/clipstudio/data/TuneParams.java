/*
 * A Parcelable with no fields: the parcel constructor reads nothing and writeToParcel writes
 * nothing. Any field given to it must be written and read in the same order in both.
 */
package com.ixlevia.clipstudio.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Tune settings of a clip image edit, carried in ClipImageEditCookie's parcel.
 */
public class TuneParams implements Parcelable {

    public TuneParams() {
    }

    protected TuneParams(Parcel in) {
    }

    /**
     * Android looks up CREATOR to rebuild instances from a parcel.
     */
    public static final Creator<TuneParams> CREATOR = new Creator<TuneParams>() {
        @Override
        public TuneParams createFromParcel(Parcel in) {
            return new TuneParams(in);
        }

        @Override
        public TuneParams[] newArray(int size) {
            return new TuneParams[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
