/*
 * Records a history step that carries a GifCookie next to the base style history fields, so the
 * step can be compared, hashed and passed through an Android Parcel. Equality and the hash both
 * build on the superclass result and then add the cookie. The parcel write and the parcel
 * constructor both handle the superclass fields first and the cookie last, so their order must
 * stay matched.
 */
package com.ixlevia.posters.history

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.posters.data.cookie.GifCookie
import com.ixlevia.posters.data.style.StyleItem

class GifHistoryItem : BaseStyleHistoryItem {

    val cookie: GifCookie

    constructor(
        event: String,
        styleItem: StyleItem,
        silent: Boolean,
        cookie: GifCookie
    ) : super(event, styleItem, silent) {
        this.cookie = cookie
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requiring the exact same runtime class means an instance of another class never equals
        // this one, even when the shared fields match.
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as GifHistoryItem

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
        // The non-null assertion throws if the parcel slot read here holds null, so a
        // GifHistoryItem is only rebuilt when a cookie was written.
        cookie = parcel.readParcelable(GifCookie::class.java.classLoader)!!
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GifHistoryItem> = object : Parcelable.Creator<GifHistoryItem> {
            override fun createFromParcel(source: Parcel): GifHistoryItem {
                return GifHistoryItem(source)
            }

            override fun newArray(size: Int): Array<GifHistoryItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
