/*
 * Records a history step that carries a GroupTransform cookie next to the base style history
 * fields, with equality, hashing and Parcel support built on the superclass. The cookie is
 * private, so other code cannot read it back; it only takes part in comparison, hashing and
 * parceling. Parcel writing and reading both handle the superclass fields first and the cookie
 * after them.
 */
package com.ixlevia.posters.history

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.photostudio.data.cookie.GroupTransform
import com.ixlevia.posters.data.style.StyleItem

class GroupTransformItem : BaseStyleHistoryItem {

    private val cookie: GroupTransform

    constructor(
        event: String,
        styleItem: StyleItem,
        silent: Boolean,
        cookie: GroupTransform
    ) : super(event, styleItem, silent) {
        this.cookie = cookie
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Matching exact classes keeps equals symmetric with the other history item classes that
        // share the same base fields.
        if (javaClass != other?.javaClass) return false

        if (!super.equals(other)) return false

        other as GroupTransformItem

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
        cookie = parcel.readParcelable(GroupTransformItem::class.java.classLoader)!!
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GroupTransformItem> = object : Parcelable.Creator<GroupTransformItem> {
            override fun createFromParcel(source: Parcel): GroupTransformItem {
                return GroupTransformItem(source)
            }

            override fun newArray(size: Int): Array<GroupTransformItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
