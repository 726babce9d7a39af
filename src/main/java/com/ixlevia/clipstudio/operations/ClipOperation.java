/*
 * Holds one clip edit as an integer type and a Serializable payload, plus the id of the item it
 * targets. It can travel through Java serialization and through Android Parcels. The Parcel
 * constructor reads the fields back in the order writeToParcel writes them: int type, Serializable
 * cookie, int itemId.
 */
package com.ixlevia.clipstudio.operations;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ClipOperation implements Serializable, Parcelable {

    private static final long serialVersionUID = -2765940608722608844L;

    private int type;
    private Serializable cookie;
    /**
     * Set only through setItemId or restored from a Parcel; the public constructor leaves it at 0.
     */
    private int itemId;

    public ClipOperation(int type, Serializable cookie) {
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

        ClipOperation operation = (ClipOperation) o;

        if (type != operation.type) {
            return false;
        }
        // A null cookie matches only another null cookie. itemId is left out, so operations with
        // the same type and cookie on different items compare equal.
        return cookie != null ? cookie.equals(operation.cookie) : operation.cookie == null;
    }

    @Override
    public int hashCode() {
        int result = type;
        // Mixes the same two fields equals uses with the usual 31 multiplier, so equal operations
        // share a hash; a null cookie adds 0.
        result = 31 * result + (cookie != null ? cookie.hashCode() : 0);
        return result;
    }

    public static final Creator<ClipOperation> CREATOR = new Creator<ClipOperation>() {
        @Override
        public ClipOperation createFromParcel(Parcel in) {
            return new ClipOperation(in);
        }

        @Override
        public ClipOperation[] newArray(int size) {
            return new ClipOperation[size];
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
    }

    /**
     * Must read in exactly the write order (int, Serializable, int), because Parcel fields are
     * positional and any reordering shifts every later value.
     */
    protected ClipOperation(Parcel in) {
        type = in.readInt();
        cookie = in.readSerializable();
        itemId = in.readInt();
    }
}
