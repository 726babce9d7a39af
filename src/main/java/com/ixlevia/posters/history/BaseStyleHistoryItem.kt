/*
 * History entry that ties an event to a StyleItem. It writes its own parcel layout instead of
 * calling the base writer: the event, the style item as a Parcelable, then isSilent. The Parcel
 * constructor reads the same three values in that order.
 */
package com.ixlevia.posters.history

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.posters.data.style.StyleItem
import com.ixlevia.posters.utils.readBoolean
import com.ixlevia.posters.utils.writeBoolean

open class BaseStyleHistoryItem(
    event: String,
    val styleItem: StyleItem,
    isSilent: Boolean
) : BaseHistoryItem(event, isSilent) {

    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readParcelable(StyleItem::class.java.classLoader)!!,
        parcel.readBoolean()
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BaseStyleHistoryItem

        // isSilent is left out of both equals and hashCode, so entries that differ only in that
        // flag are equal.
        if (event != other.event) return false
        if (styleItem != other.styleItem) return false
        return true
    }

    override fun hashCode(): Int {
        var result = event.hashCode()
        result = 31 * result + styleItem.hashCode()
        return result
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(event)
        dest.writeParcelable(styleItem, flags)
        dest.writeBoolean(isSilent)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BaseStyleHistoryItem> = object : Parcelable.Creator<BaseStyleHistoryItem> {
            override fun createFromParcel(source: Parcel): BaseStyleHistoryItem {
                return BaseStyleHistoryItem(source)
            }

            override fun newArray(size: Int): Array<BaseStyleHistoryItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
