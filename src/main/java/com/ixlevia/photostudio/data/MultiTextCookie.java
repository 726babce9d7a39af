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
    /** The key the text editor's undo history is saved under; kept only in memory. */
    private String uuid;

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

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /** True when no text holds any characters. */
    public boolean isEmpty() {
        for (TextCookie cookie : textCookies) {
            if (cookie != null && cookie.getText() != null && !cookie.getText().isEmpty()) return false;
        }
        return true;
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
