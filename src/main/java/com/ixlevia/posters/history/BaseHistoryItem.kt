/*
 * Root of the history entries: an event name and a silent flag, parceled as a string and then a
 * boolean, in that order. Subclasses build on the Parcel constructor and override writeToParcel,
 * equals and hashCode.
 */
package com.ixlevia.posters.history

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.posters.utils.KParcelable
import com.ixlevia.posters.utils.readBoolean
import com.ixlevia.posters.utils.writeBoolean
import java.util.UUID

open class BaseHistoryItem(
    val event: String = "",
    val isSilent: Boolean = false,
) : KParcelable {
    /**
     * Created on first access and private; it is not parceled and plays no part in equals or
     * hashCode.
     */
    private val uuid by lazy { UUID.randomUUID() }

    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readBoolean()
    )

    /**
     * Neither parceled nor compared, so it is null on any item rebuilt from a Parcel.
     */
    var parentItem: BaseHistoryItem? = null

    fun matchesType(type: String) = event == type

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(event)
        dest.writeBoolean(isSilent)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The javaClass check means items of different classes never compare equal, even with
        // matching event and flag.
        if (javaClass != other?.javaClass) return false

        other as BaseHistoryItem

        if (event != other.event) return false
        if (isSilent != other.isSilent) return false

        return true
    }

    override fun hashCode(): Int {
        var result = event.hashCode()
        result = 31 * result + isSilent.hashCode()
        return result
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BaseHistoryItem> = object : Parcelable.Creator<BaseHistoryItem> {
            override fun createFromParcel(source: Parcel): BaseHistoryItem {
                return BaseHistoryItem(source)
            }

            override fun newArray(size: Int): Array<BaseHistoryItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
