/*
 * Undo history entry for a fill change, pairing the inherited event, style item and silent flag
 * with a FillCookie. Parceling appends the cookie after the base fields. Equality requires the
 * same concrete class, an equal cookie and an equal base entry.
 */
package com.ixlevia.posters.history

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.posters.data.cookie.FillCookie
import com.ixlevia.posters.data.style.StyleItem

class FillHistoryItem : BaseStyleHistoryItem {
    val cookie: FillCookie

    constructor(event: String, styleItem: StyleItem, isSilent: Boolean, cookie: FillCookie) : super(event, styleItem, isSilent) {
        this.cookie = cookie
    }

    constructor(parcel: Parcel) : super(parcel) {
        // Must stay after super(parcel), mirroring writeToParcel, which writes the base fields
        // before the cookie.
        cookie = parcel.readParcelable(FillCookie::class.java.classLoader)!!
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FillHistoryItem

        if (cookie != other.cookie) return false
        if (!super.equals(other)) return false

        return true
    }

    override fun hashCode(): Int {
        // Extends the base hash of event and styleItem with the cookie, so equal entries hash
        // alike.
        var result = super.hashCode()
        result = 31 * result + cookie.hashCode()
        return result
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(cookie, flags)
    }

    companion object {
        @JvmField
        var CREATOR: Parcelable.Creator<FillHistoryItem> = object : Parcelable.Creator<FillHistoryItem> {
            override fun createFromParcel(source: Parcel): FillHistoryItem {
                return FillHistoryItem(source)
            }

            override fun newArray(size: Int): Array<FillHistoryItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
