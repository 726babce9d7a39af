/*
 * Holds every setting of one styled text item (placement, rotation, curve, spacing, colors,
 * shadow, background, size limits, a lock value, an identifier and an optional animation) and
 * carries it across an Android Parcel. Six of the constructor values (text, spacing, scale, color,
 * alpha and style) go to BaseTextCookie and are read back through it. writeToParcel and the Parcel
 * constructor must agree on one field order, and CREATOR calls that constructor when a Parcel is
 * unpacked. equals and hashCode cover the same set of fields, so equal cookies always hash alike.
 */
package com.ixlevia.posters.data.cookie

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.posters.ui.animation.Animation
import java.util.UUID

/**
 * Parameters without val or var are stored only by the base class, while the suffixed ones such as
 * spacing2, alpha2 and scale2 are separate fields kept here.
 */
class TextCookie(
    text: String,
    val positionX: Double,
    val positionY: Double,
    val rotation: Double,
    val spacing2: Double,
    spacing: Float,
    val curve: Double,
    val alpha2: Int,
    private val shadowAlpha: Int,
    val scale2: Float,
    scale: Float,
    color: Int,
    alpha: Int,
    style: Int,
    var color2: Int,
    val strokeWidth: Int,
    val shadowColor: Int,
    val backgroundColor: Int,
    val backgroundAlpha: Int,
    val skew: Float,
    val gravity: Int,
    val maxWidth: Int,
    val maxHeight: Int,
    val lineSpacing: Float,
    val letterSpacing: Float,
    private val shadowOffset: Int,
    private val locked: Int,
    var uuid: UUID,
    var animation: Animation? = null
) : BaseTextCookie(text, color, alpha, spacing, style, scale) {

    // uuid is intentionally not part of the comparison
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes means an instance of any other class, including the base
        // class, is never equal to a TextCookie.
        if (javaClass != other?.javaClass) return false

        other as TextCookie

        // Fields are checked in declaration order and the check stops at the first mismatch.
        // animation uses its own equals, so two null animations match.
        if (text != other.text) return false
        if (positionX != other.positionX) return false
        if (positionY != other.positionY) return false
        if (rotation != other.rotation) return false
        if (spacing2 != other.spacing2) return false
        if (spacing != other.spacing) return false
        if (curve != other.curve) return false
        if (alpha2 != other.alpha2) return false
        if (shadowAlpha != other.shadowAlpha) return false
        if (scale2 != other.scale2) return false
        if (scale != other.scale) return false
        if (color != other.color) return false
        if (alpha != other.alpha) return false
        if (style != other.style) return false
        if (color2 != other.color2) return false
        if (strokeWidth != other.strokeWidth) return false
        if (shadowColor != other.shadowColor) return false
        if (backgroundColor != other.backgroundColor) return false
        if (backgroundAlpha != other.backgroundAlpha) return false
        if (skew != other.skew) return false
        if (gravity != other.gravity) return false
        if (maxWidth != other.maxWidth) return false
        if (maxHeight != other.maxHeight) return false
        if (lineSpacing != other.lineSpacing) return false
        if (letterSpacing != other.letterSpacing) return false
        if (shadowOffset != other.shadowOffset) return false
        if (locked != other.locked) return false
        if (animation != other.animation) return false

        return true
    }

    override fun hashCode(): Int {
        // Every field that equals compares is folded in with the multiply-by-31 step. For example,
        // a text hash h and a positionX hash p give 31*h + p after the next line. Int fields are
        // added as they are, and uuid stays out so the hash agrees with equals.
        var result = text.hashCode()
        result = 31 * result + positionX.hashCode()
        result = 31 * result + positionY.hashCode()
        result = 31 * result + rotation.hashCode()
        result = 31 * result + spacing2.hashCode()
        result = 31 * result + spacing.hashCode()
        result = 31 * result + curve.hashCode()
        result = 31 * result + alpha2
        result = 31 * result + shadowAlpha
        result = 31 * result + scale2.hashCode()
        result = 31 * result + scale.hashCode()
        result = 31 * result + color
        result = 31 * result + alpha
        result = 31 * result + style
        result = 31 * result + color2
        result = 31 * result + strokeWidth
        result = 31 * result + shadowColor
        result = 31 * result + backgroundColor
        result = 31 * result + backgroundAlpha
        result = 31 * result + skew.hashCode()
        result = 31 * result + gravity
        result = 31 * result + maxWidth
        result = 31 * result + maxHeight
        result = 31 * result + lineSpacing.hashCode()
        result = 31 * result + letterSpacing.hashCode()
        result = 31 * result + shadowOffset
        result = 31 * result + locked
        // A null animation adds 0.
        return 31 * result + (animation?.hashCode() ?: 0)
    }

    /**
     * A Parcel stores no field names, so values are read in exactly the order writeToParcel wrote
     * them. Swapping any read or write, such as the Double spacing2 and the Float spacing that
     * follows it, shifts every later value. The !! on text and the UUID cast throw if those slots
     * hold null. The Animation class loader is passed so the animation's class can be resolved.
     */
    constructor(src: Parcel) : this (
            src.readString()!!,
            src.readDouble(),
            src.readDouble(),
            src.readDouble(),
            src.readDouble(),
            src.readFloat(),
            src.readDouble(),
            src.readInt(),
            src.readInt(),
            src.readFloat(),
            src.readFloat(),
            src.readInt(),
            src.readInt(),
            src.readInt(),
            src.readInt(),
            src.readInt(),
            src.readInt(),
            src.readInt(),
            src.readInt(),
            src.readFloat(),
            src.readInt(),
            src.readInt(),
            src.readInt(),
            src.readFloat(),
            src.readFloat(),
            src.readInt(),
            src.readInt(),
            src.readSerializable() as UUID,
            src.readParcelable<Animation>(Animation::class.java.classLoader)
    )

    /**
     * The uuid is written even though equals ignores it, so an item keeps its identity after a
     * round trip.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(text)
        dest.writeDouble(positionX)
        dest.writeDouble(positionY)
        dest.writeDouble(rotation)
        dest.writeDouble(spacing2)
        dest.writeFloat(spacing)
        dest.writeDouble(curve)
        dest.writeInt(alpha2)
        dest.writeInt(shadowAlpha)
        dest.writeFloat(scale2)
        dest.writeFloat(scale)
        dest.writeInt(color)
        dest.writeInt(alpha)
        dest.writeInt(style)
        dest.writeInt(color2)
        dest.writeInt(strokeWidth)
        dest.writeInt(shadowColor)
        dest.writeInt(backgroundColor)
        dest.writeInt(backgroundAlpha)
        dest.writeFloat(skew)
        dest.writeInt(gravity)
        dest.writeInt(maxWidth)
        dest.writeInt(maxHeight)
        dest.writeFloat(lineSpacing)
        dest.writeFloat(letterSpacing)
        dest.writeInt(shadowOffset)
        dest.writeInt(locked)
        dest.writeSerializable(uuid)
        // writeParcelable accepts a null animation, and readParcelable in the constructor then
        // returns null.
        dest.writeParcelable(animation, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TextCookie> = object : Parcelable.Creator<TextCookie> {
            override fun createFromParcel(source: Parcel): TextCookie = TextCookie(source)
            override fun newArray(size: Int): Array<TextCookie?> = arrayOfNulls(size)
        }
    }
}
