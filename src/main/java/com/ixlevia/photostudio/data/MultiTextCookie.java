package com.ixlevia.photostudio.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The text layers of one multi-text edit (operation type 18) and which of them is selected.
 */
public class MultiTextCookie implements Parcelable, Serializable {
    private final ArrayList<TextCookie> textCookies;
    private final int selectedIndex;

    public MultiTextCookie(List<TextCookie> textCookies, int selectedIndex) {
        this.textCookies = new ArrayList<>(textCookies);
        this.selectedIndex = selectedIndex;
    }

    protected MultiTextCookie(Parcel in) {
        textCookies = in.createTypedArrayList(TextCookie.CREATOR);
        selectedIndex = in.readInt();
    }

    public List<TextCookie> getTextCookies() {
        return textCookies;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(textCookies);
        dest.writeInt(selectedIndex);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MultiTextCookie> CREATOR = new Creator<MultiTextCookie>() {
        @Override
        public MultiTextCookie createFromParcel(Parcel in) {
            return new MultiTextCookie(in);
        }

        @Override
        public MultiTextCookie[] newArray(int size) {
            return new MultiTextCookie[size];
        }
    };
}
