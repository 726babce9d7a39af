/*
 * Holds one video edit as an integer type, a Serializable payload, the target item id and a string
 * field. It can be sent through Java serialization or Android Parcels. In a Parcel the string is
 * written last, after type, cookie and itemId, and the Parcel constructor reads the four values
 * back in that same order.
 */
package com.ixlevia.clipstudio.operations;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class VideoOperation implements Serializable, Parcelable {

    private static final long serialVersionUID = -4847246519217433634L;

    private int type;
    private Serializable cookie;
    private String uuidPrevOperation;
    /**
     * Stays 0 unless setItemId is called or a Parcel supplies it.
     */
    private int itemId;

    public VideoOperation(int type, Serializable cookie) {
        this.type = type;
        this.cookie = cookie;
    }

    public Object getCookie() {
        return cookie;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        VideoOperation operation = (VideoOperation) o;

        if (type != operation.type) {
            return false;
        }
        // Matching uses only type and cookie, so itemId and the string field never make two
        // operations unequal.
        return cookie != null ? cookie.equals(operation.cookie) : operation.cookie == null;
    }

    @Override
    public int hashCode() {
        int result = type;
        // Hashes the same two fields equals compares, with a null cookie adding 0, so equal
        // operations get equal hashes.
        result = 31 * result + (cookie != null ? cookie.hashCode() : 0);
        return result;
    }

    public static final Creator<VideoOperation> CREATOR = new Creator<VideoOperation>() {
        @Override
        public VideoOperation createFromParcel(Parcel in) {
            return new VideoOperation(in);
        }

        @Override
        public VideoOperation[] newArray(int size) {
            return new VideoOperation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeSerializable(cookie);
        dest.writeInt(itemId);
        dest.writeString(uuidPrevOperation);
    }

    /**
     * Reads in write order (int, Serializable, int, String); a Parcel written by the other
     * operation class lacks the trailing string.
     */
    protected VideoOperation(Parcel in) {
        type = in.readInt();
        cookie = in.readSerializable();
        itemId = in.readInt();
        uuidPrevOperation = in.readString();
    }
}
