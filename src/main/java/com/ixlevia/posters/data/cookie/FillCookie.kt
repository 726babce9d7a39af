/*
 * Wraps a fill layer's content as either a photo or an SVG cookie and carries it through a Parcel.
 * The two secondary constructors set typeIndex from FillType's ordinal and leave the other payload
 * null.
 */
package com.ixlevia.posters.data.cookie

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.photostudio.data.cookies.SvgCookies
import com.ixlevia.posters.utils.KParcelable

/**
 * The state of a fill layer: a photo (photoCookie) or an SVG (svgCookies), told apart by
 * typeIndex, the FillType ordinal.
 */
data class FillCookie(
    val typeIndex: Int,
    val photoCookie: PhotoCookie?,
    val svgCookies: SvgCookies?
) : KParcelable {

    constructor(photoCookie: PhotoCookie) : this(FillType.PHOTO.ordinal, photoCookie, null)

    constructor(svgCookies: SvgCookies) : this(FillType.SVG.ordinal, null, svgCookies)

    /**
     * Both payloads are read back as nullable, in the same order writeToParcel uses.
     */
    constructor(p: Parcel) : this(
        p.readInt(),
        p.readParcelable<PhotoCookie>(PhotoCookie::class.java.classLoader),
        p.readParcelable<SvgCookies>(SvgCookies::class.java.classLoader)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(typeIndex)
        // A null payload is still written, so the read side always finds both entries in fixed
        // order, whatever typeIndex says.
        dest.writeParcelable(photoCookie, flags)
        dest.writeParcelable(svgCookies, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FillCookie> = object : Parcelable.Creator<FillCookie> {
            override fun createFromParcel(source: Parcel): FillCookie = FillCookie(source)
            override fun newArray(size: Int): Array<FillCookie?> = arrayOfNulls(size)
        }
    }
}
