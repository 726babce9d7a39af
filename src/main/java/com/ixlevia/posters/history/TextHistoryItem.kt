/*
 * Records a history step that carries a BaseTextCookie next to the base style history fields, so
 * the step can be compared, hashed and passed through an Android Parcel. Equality and the hash
 * fold the cookie onto the superclass result. The parcel write and the parcel constructor handle
 * the superclass fields first and the cookie last, so their order must stay matched.
 */
package com.ixlevia.posters.history

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.posters.data.cookie.BaseTextCookie
import com.ixlevia.posters.data.style.StyleItem

class TextHistoryItem : BaseStyleHistoryItem {

    val cookie: BaseTextCookie

    constructor(
        event: String,
        styleItem: StyleItem,
        silent: Boolean,
        cookie: BaseTextCookie
    ) : super(event, styleItem, silent) {
        this.cookie = cookie
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requiring the exact same runtime class means an instance of another class never equals
        // this one.
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as TextHistoryItem

        if (cookie != other.cookie) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + cookie.hashCode()
        return result
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(cookie, flags)
    }

    constructor(parcel: Parcel) : super(parcel) {
        // The non-null assertion throws if the parcel slot read here holds null.
        cookie = parcel.readParcelable(BaseTextCookie::class.java.classLoader)!!
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TextHistoryItem> = object : Parcelable.Creator<TextHistoryItem> {
            override fun createFromParcel(source: Parcel): TextHistoryItem {
                return TextHistoryItem(source)
            }

            override fun newArray(size: Int): Array<TextHistoryItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
