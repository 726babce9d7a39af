/*
 * Bundles the state of one clip's image edit so it can cross a Parcel: an id, text and photo
 * cookies, tune parameters, flag bits, a crop rectangle and an arrange cookie. Only the Parcel
 * constructor builds it, and getCropRect is its only getter. writeToParcel and the constructor
 * must list the fields in the same order.
 */
package com.ixlevia.clipstudio.data;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixlevia.photostudio.data.MultiTextCookie;
import com.ixlevia.photostudio.data.PhotoPath;

public class ClipImageEditCookie implements Parcelable {

    private int clipId;
    private MultiTextCookie textCookie;
    private PhotoPath sourcePhoto;
    private PhotoPath resultPhoto;
    /**
     * The Parcel constructor replaces this default with whatever was written, which may be null.
     */
    private TuneParams tuneParams = new TuneParams();
    private int editFlags = 0;
    private RectF cropRect;
    private ArrangeCookie arrangeCookie;

    protected ClipImageEditCookie(Parcel in) {
        clipId = in.readInt();
        // Nested objects are written with writeParcelable, which records the class and a null
        // marker, so a null field comes back as null.
        textCookie = in.readParcelable(MultiTextCookie.class.getClassLoader());
        sourcePhoto = in.readParcelable(PhotoPath.class.getClassLoader());
        resultPhoto = in.readParcelable(PhotoPath.class.getClassLoader());
        tuneParams = in.readParcelable(TuneParams.class.getClassLoader());
        editFlags = in.readInt();
        cropRect = in.readParcelable(RectF.class.getClassLoader());
        arrangeCookie = in.readParcelable(AudioCookie.class.getClassLoader());
    }

    public RectF getCropRect() {
        return cropRect;
    }

    public static final Creator<ClipImageEditCookie> CREATOR = new Creator<ClipImageEditCookie>() {
        @Override
        public ClipImageEditCookie createFromParcel(Parcel in) {
            return new ClipImageEditCookie(in);
        }

        @Override
        public ClipImageEditCookie[] newArray(int size) {
            return new ClipImageEditCookie[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same sequence as the constructor reads: an int, four parcelables, an int, then two
        // parcelables.
        dest.writeInt(clipId);
        dest.writeParcelable(textCookie, flags);
        dest.writeParcelable(sourcePhoto, flags);
        dest.writeParcelable(resultPhoto, flags);
        dest.writeParcelable(tuneParams, flags);
        dest.writeInt(editFlags);
        dest.writeParcelable(cropRect, flags);
        dest.writeParcelable(arrangeCookie, flags);
    }
}
