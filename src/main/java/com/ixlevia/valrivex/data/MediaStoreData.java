/*
 * Immutable record of one media store row: row id, content Uri, MIME type, modification time and
 * orientation, which can be sent between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor must keep the same field order (long, Uri string, MIME string, long, int),
 * which is not the public constructor's order; CREATOR lets the framework rebuild instances.
 */
package com.ixlevia.valrivex.data;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class MediaStoreData implements Parcelable {
    public final long rowId;
    public final Uri uri;
    public final long dateModified;
    public final String mimeType;
    public final int orientation;
    
    public MediaStoreData(long rowId, Uri uri, String mimeType, long dateModified, int orientation) {
        this.rowId = rowId;
        this.uri = uri;
        this.dateModified = dateModified;
        this.mimeType = mimeType;
        this.orientation = orientation;
    }
    
    @Override
    public String toString() {
        return "MediaStoreData{" +
                "rowId=" + rowId +
                ", uri=" + uri +
                ", mimeType='" + mimeType + '\'' +
                ", dateModified=" + dateModified +
                ", orientation=" + orientation +
                '}';
    }
    
    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(rowId);
        // The Uri travels as its string form and is rebuilt with Uri.parse, so uri must be
        // non-null here.
        dest.writeString(uri.toString());
        dest.writeString(mimeType);
        dest.writeLong(dateModified);
        dest.writeInt(orientation);
    }
    
    /**
     * Fields are read in exactly the order writeToParcel wrote them; a reordered read would assign
     * values to the wrong fields.
     */
    MediaStoreData(Parcel in) {
        rowId = in.readLong();
        uri = Uri.parse(in.readString());
        mimeType = in.readString();
        dateModified = in.readLong();
        orientation = in.readInt();
    }
    
    public static final Creator<MediaStoreData> CREATOR = new Creator<MediaStoreData>() {
        @Override
        public MediaStoreData createFromParcel(Parcel in) {
            return new MediaStoreData(in);
        }
        
        @Override
        public MediaStoreData[] newArray(int size) {
            return new MediaStoreData[size];
        }
    };
}
