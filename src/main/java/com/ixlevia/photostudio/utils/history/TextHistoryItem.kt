/*
 * A history entry that records a text edit by carrying a TextCookie alongside the event name and
 * silent flag of BaseHistoryItem, and that can be written to and restored from a Parcel.
 */
package com.ixlevia.photostudio.utils.history

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.photostudio.data.TextCookie
import com.ixlevia.posters.history.BaseHistoryItem
import java.util.UUID

class TextHistoryItem(event: String, silent: Boolean, val cookie: TextCookie) : BaseHistoryItem(event, silent) {

    /**
     * Identity of the edited text, read from the cookie on each access.
     */
    val uniqueId: UUID
        get() = cookie.uniqueId

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        if (!super.equals(other)) return false

        other as TextHistoryItem

        if (cookie != other.cookie) return false

        return true
    }

    override fun hashCode(): Int {
        // Mixes the base hash with the cookie's hash, so items that are equal by equals also hash
        // alike.
        return 31 * super.hashCode() + cookie.hashCode()
    }

    /**
     * Expects the event string and silent flag first and the cookie last, matching the base
     * writeToParcel followed by the override below; the !! assertions throw if the string or the
     * cookie is absent.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readBoolean(),
        parcel.readParcelable<TextCookie>(TextCookie::class.java.classLoader)!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(cookie, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TextHistoryItem> {
            override fun createFromParcel(source: Parcel) = TextHistoryItem(source)

            override fun newArray(size: Int): Array<TextHistoryItem?> = arrayOfNulls(size)
        }
    }
}
