/*
 * Value object for a photo location given as a file path, a Uri string or both. It is built
 * through the create factories and passed between components as a Parcelable or Serializable.
 * Equality and hashing use both fields with null-aware comparisons.
 */
package com.ixlevia.photostudio.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

public class PhotoPath implements Parcelable, Serializable {
    private static final long serialVersionUID = -9175043849653942186L;
    private String path;
    private String uri;

    public static PhotoPath create(String path) {
        // Path-only form; uri stays null.
        return create(path, null);
    }

    public static PhotoPath create(String path, String uri) {
        return new PhotoPath(path, uri);
    }

    public String getPath() {
        return path;
    }

    public String getUri() {
        return uri;
    }

    public boolean isEmpty() {
        // Empty only when both parts are null or empty; a path alone or a Uri alone counts as
        // present.
        return TextUtils.isEmpty(path) && TextUtils.isEmpty(uri);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PhotoPath photoPath = (PhotoPath) o;

        // Null-aware checks: two nulls match, while null against a value does not.
        if (path != null ? !path.equals(photoPath.path) : photoPath.path != null) return false;
        return uri != null ? uri.equals(photoPath.uri) : photoPath.uri == null;
    }

    @Override
    public int hashCode() {
        int result = path != null ? path.hashCode() : 0;
        // Combines both fields the same way equals compares them, with null counting as 0, so
        // equal objects hash alike.
        result = 31 * result + (uri != null ? uri.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel order is path then uri, read back in that order by the Parcel constructor.
        dest.writeString(path);
        dest.writeString(uri);
    }

    public static final Creator<PhotoPath> CREATOR = new Creator<PhotoPath>() {
        public PhotoPath createFromParcel(Parcel in) {
            return new PhotoPath(in);
        }

        public PhotoPath[] newArray(int size) {
            return new PhotoPath[size];
        }
    };

    private PhotoPath(String path, String uri) {
        this.path = path;
        this.uri = uri;
    }

    private PhotoPath(Parcel in) {
        path = in.readString();
        uri = in.readString();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[PhotoPath, ");
        builder.append("path: ").append(path).append(" ");
        builder.append("uri: ").append(uri).append("]");

        return builder.toString();
    }
}
