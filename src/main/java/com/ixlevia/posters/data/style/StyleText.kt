/*
 * Holds one text layer of a poster: its string, font, size, bounding box (x1,y1)-(x2,y2),
 * rotation, colors, background shape, border, shadow, optional animation and stacking position,
 * plus an order and a uuid declared outside the primary constructor. Instances come from three
 * routes. The create factories measure the text with the resolved font and center its box in a
 * given area. Android parceling needs writeToParcel and the Parcel constructor to keep one field
 * order. The Gson adapter SD writes only non-default values and fills defaults back in when
 * reading. Because order and uuid live in the class body, the generated equals, hashCode and
 * toString ignore them, and only the secondary constructors, copy(), the Parcel path and the
 * deserializer set them.
 */
package com.ixlevia.posters.data.style

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.SerializedName
import com.ixlevia.photostudio.utils.DrawFigureBgHelper
import com.ixlevia.photostudio.utils.TextMeasureUtils
import com.ixlevia.posters.ui.animation.Animation
import app.core.Lib
import java.lang.reflect.Type
import java.util.UUID

/**
 * Most fields are val; only text, path and layerIndex are var and can change after construction.
 * The SerializedName keys are the same ones SD reads and writes by hand.
 */
data class StyleText(
    @SerializedName("text")
    var text: String,
    @SerializedName("font")
    val fontName: String,
    @SerializedName("fontId")
    val fontId: Int,
    @SerializedName("font_size")
    val fontSize: Float,
    @SerializedName("x1")
    val x1: Float,
    @SerializedName("y1")
    val y1: Float,
    @SerializedName("x2")
    val x2: Float,
    @SerializedName("y2")
    val y2: Float,
    @SerializedName("angle")
    val angle: Float,
    @SerializedName("color")
    val color: String,
    @SerializedName("colorAlpha")
    val colorAlpha: Int,
    @SerializedName("path")
    var path: String,
    @SerializedName("alignment")
    val alignment: String,
    @SerializedName("shapeType")
    val shapeType: Int,
    @SerializedName("backgroundColor")
    val backgroundColor: Int,
    @SerializedName("backgroundColorAlpha")
    val backgroundColorAlpha: Int,
    @SerializedName("letterSpacing")
    val letterSpacing: Float,
    @SerializedName("borderColor")
    val borderColor: Int,
    @SerializedName("borderColorAlpha")
    val borderColorAlpha: Int,
    @SerializedName("borderSize")
    val borderSize: Float,
    @SerializedName("shadowRadius")
    val shadowRadius: Int,
    @SerializedName("shadowAlpha")
    val shadowAlpha: Int,
    @SerializedName("shadowColor")
    val shadowColor: Int,
    @SerializedName("shadowAngle")
    val shadowAngle: Float,
    @SerializedName("shadowDistance")
    val shadowDistance: Float,
    @SerializedName("animation")
    val animation: Animation?,
    @SerializedName("layerIndex")
    override var layerIndex: Int,
) : StyleItem {
    // Starts at 0 and is set only through the secondary constructors; the deserializer leaves it
    // at 0.
    var order = 0
    // Every new instance gets a random id, which copy(), the Parcel constructor and the
    // deserializer then replace with a carried or stored one.
    override var uuid: UUID = UUID.randomUUID()
    // Fixed to true for every text item and has no field behind it, so it is neither parceled nor
    // serialized.
    override val isVisible: Boolean = true

    // Takes the 27 primary-constructor values plus order and uuid, which the primary constructor
    // cannot accept because they are body properties.
    constructor(
        text: String,
        fontName: String,
        fontId: Int,
        fontSize: Float,
        x1: Float,
        y1: Float,
        x2: Float,
        y2: Float,
        angle: Float,
        color: String,
        colorAlpha: Int,
        path: String,
        alignment: String,
        shapeType: Int,
        backgroundColor: Int,
        backgroundColorAlpha: Int,
        letterSpacing: Float,
        borderColor: Int,
        borderColorAlpha: Int,
        borderSize: Float,
        shadowRadius: Int,
        shadowAlpha: Int,
        shadowColor: Int,
        shadowAngle: Float,
        shadowDistance: Float,
        animation: Animation?,
        layerIndex: Int,
        order: Int,
        uuid: UUID
    ) : this(
        text, fontName, fontId, fontSize, x1, y1, x2, y2, angle,
        color, colorAlpha, path, alignment, shapeType, backgroundColor, backgroundColorAlpha,
        letterSpacing, borderColor, borderColorAlpha, borderSize, shadowRadius, shadowAlpha,
        shadowColor, shadowAngle, shadowDistance, animation, layerIndex) {
        // These assignments run after the primary constructor and its initializers, so they
        // replace the default 0 and the random UUID.
        this.order = order
        this.uuid = uuid
    }

    // Goes through the secondary constructor so that order and uuid carry over, which the
    // generated data-class copy would not do. The result shares the same uuid and the same
    // animation reference.
    fun copy(): StyleText {
        return StyleText(
            text = text,
            fontName = fontName,
            fontId = fontId,
            fontSize = fontSize,
            x1 = x1,
            y1 = y1,
            x2 = x2,
            y2 = y2,
            angle = angle,
            color = color,
            colorAlpha = colorAlpha,
            path = path,
            alignment = alignment,
            shapeType = shapeType,
            backgroundColor = backgroundColor,
            backgroundColorAlpha = backgroundColorAlpha,
            letterSpacing = letterSpacing,
            borderColor = borderColor,
            borderColorAlpha = borderColorAlpha,
            borderSize = borderSize,
            shadowRadius = shadowRadius,
            shadowAlpha = shadowAlpha,
            shadowColor = shadowColor,
            shadowAngle = shadowAngle,
            shadowDistance = shadowDistance,
            animation = animation,
            layerIndex = layerIndex,
            order = order,
            uuid = uuid
        )
    }

    // Writes fields in exactly the order the Parcel constructor reads them. Adding, removing or
    // reordering one write without the matching read shifts every value after it.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(text)
        dest.writeString(fontName)
        dest.writeInt(fontId)
        dest.writeFloat(fontSize)
        dest.writeFloat(x1)
        dest.writeFloat(y1)
        dest.writeFloat(x2)
        dest.writeFloat(y2)
        dest.writeFloat(angle)
        dest.writeString(color)
        dest.writeInt(colorAlpha)
        dest.writeString(path)
        dest.writeString(alignment)
        dest.writeInt(shapeType)
        dest.writeInt(backgroundColor)
        dest.writeInt(backgroundColorAlpha)
        dest.writeFloat(letterSpacing)
        dest.writeInt(borderColor)
        dest.writeInt(borderColorAlpha)
        dest.writeFloat(borderSize)
        dest.writeInt(shadowRadius)
        dest.writeInt(shadowAlpha)
        dest.writeInt(shadowColor)
        dest.writeFloat(shadowAngle)
        dest.writeFloat(shadowDistance)
        // The animation may be null; writeParcelable records that, so readParcelable returns null
        // on the other side.
        dest.writeParcelable(animation, flags)
        dest.writeInt(layerIndex)
        // order and uuid come last because the Parcel constructor reads them in its body, after
        // the delegated primary-constructor values.
        dest.writeInt(order)
        dest.writeSerializable(uuid)
    }

    // Reads the 27 primary-constructor values in declaration order. The !! on each string relies
    // on writeToParcel having written non-null strings, which the non-null String fields ensure.
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readFloat(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readFloat(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readParcelable(Animation::class.java.classLoader),
        parcel.readInt()
    ) {
        // Read after the delegated constructor has finished, matching the last two writes in
        // writeToParcel.
        order = parcel.readInt()
        uuid = parcel.readSerializable() as UUID
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StyleText?> = object : Parcelable.Creator<StyleText?> {
            override fun createFromParcel(source: Parcel): StyleText {
                return StyleText(source)
            }

            // Returns an array of nulls of the requested size, as the Creator contract expects.
            override fun newArray(size: Int): Array<StyleText?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Builds a text item whose box is sized to the laid-out text and centered in a width by
         * height area. Border and shadow settings pass through unchanged. Angle 0, color alpha
         * 255, empty path, no background shape, background color 0 with alpha 128, no animation
         * and a fresh uuid are fixed.
         */
        fun create(
            text: String,
            originalFontName: String,
            originalFontId: Int,
            fontSize: Float,
            color: String,
            alignment: String,
            letterSpacing: Float,
            borderColor: Int,
            borderColorAlpha: Int,
            borderSize: Float,
            shadowRadius: Int,
            shadowAlpha: Int,
            shadowColor: Int,
            shadowAngle: Float,
            shadowDistance: Float,
            width: Int,
            height: Int,
            layerIndex: Int,
            order: Int
        ): StyleText {
            // Fall back to looking the font up by name when the id is unset or unknown
            val fontId = if (originalFontId == -1 || Lib.getFontManager().getPhoto(originalFontId) == null) {
                Lib.getFontManager().indexOf(originalFontName)
            } else {
                // The given id is kept only when it is not -1 and getPhoto finds a font for it.
                originalFontId
            }

            // The paint carries only the text size and the resolved typeface, and it is used both
            // to measure the text and to lay it out.
            val textPaint = TextPaint()
            textPaint.textSize = fontSize
            // Despite its name, this holds the Typeface of the resolved font, not a name.
            val fontName = Lib.getFontManager().getPhoto(fontId).typeface
            textPaint.setTypeface(fontName)

            // The measured width, truncated to an Int, becomes the layout width.
            val w: Int = TextMeasureUtils.measureMaxLineWidth(text, textPaint).toInt()
            // Maps the string onto Layout.Alignment's declared order ALIGN_NORMAL, ALIGN_OPPOSITE,
            // ALIGN_CENTER. Any string other than "left" or "right", including an empty one,
            // centers.
            val alignmentValue = when (alignment) {
                "left" -> 0
                "right" -> 1
                else -> 2
            }

            // Uses a spacing multiplier of 1, extra spacing of 0 and includePad false, so the
            // layout height comes from the lines alone with no added font padding.
            val layout = StaticLayout(
                text,
                textPaint,
                w,
                Layout.Alignment.values()[alignmentValue],
                1f,
                0f,
                false
            )

            // Center the text bounds inside the given area
            val rectF = RectF(0f, 0f, layout.width.toFloat(), layout.height.toFloat())
            // Example: a 400x100 layout in a 1080x1920 area gives dx 340 and dy 910, so the box is
            // (340, 910, 740, 1010). A layout wider than the area gives a negative dx, so the box
            // overhangs equally on both sides.
            val dx = (width - rectF.width()) / 2
            val dy = (height - rectF.height()) / 2
            rectF.offset(dx, dy)

            // Stores originalFontName unchanged next to the resolved fontId, even when the id came
            // from the name lookup.
            return StyleText(
                text, originalFontName, fontId, fontSize, rectF.left, rectF.top, rectF.right, rectF.bottom, 0f,
                color, 255, "", alignment, DrawFigureBgHelper.ShapeType.NONE.ordinal, 0, 128, letterSpacing,
                borderColor, borderColorAlpha, borderSize, shadowRadius, shadowAlpha,
                shadowColor, shadowAngle, shadowDistance, null, layerIndex, order, UUID.randomUUID()
            )
        }

        /**
         * Delegates to create with no border color or size, border alpha 255, no shadow radius,
         * angle or distance, shadow alpha 254 and shadow color -16777216. These equal SD's
         * defaults, so serialize omits all of them for such an item.
         */
        fun createDefault(
            text: String,
            originalFontName: String,
            originalFontId: Int,
            fontSize: Float,
            color: String,
            alignment: String,
            letterSpacing: Float,
            width: Int,
            height: Int,
            layerIndex: Int,
            order: Int
        ): StyleText {
            return create(text, originalFontName, originalFontId, fontSize, color, alignment, letterSpacing,
                0, 255, 0f, 0, 254, -16777216, 0f, 0f, width, height, layerIndex, order)
        }

        /**
         * Handles Gson in both directions. For most keys the fallback in deserialize equals the
         * value serialize skips, so such values survive a round trip. uuid and order are never
         * written, so a reread item gets a random uuid and order 0.
         */
        class SD : JsonDeserializer<StyleText>, JsonSerializer<StyleText> {
            override fun deserialize(
                json: JsonElement,
                typeOfT: Type,
                context: JsonDeserializationContext
            ): StyleText {
                // asJsonObject throws if the element is not a JSON object, so arrays or primitives
                // cannot be read as a text item.
                val jsonObject = json.asJsonObject
                // A missing alignment reads as "center", the same value serialize leaves out.
                var alignment = jsonObject.get("alignment")?.asString ?: "center"

                // Older files store the alignment as its ordinal
                alignment = when (alignment) {
                    "0" -> "left"
                    "1" -> "right"
                    "2" -> "center"
                    else -> alignment
                }

                // Decoding is handed to the context, so whatever Gson adapter is registered for
                // Animation applies. When the key is absent, the result is null.
                val animation = if (jsonObject.has("animation")) context.deserialize<Animation>(jsonObject.get("animation"), Animation::class.java) else null

                // A missing or empty uuid gets a fresh random one. A non-empty but malformed
                // string makes UUID.fromString throw IllegalArgumentException.
                val uuid = if (jsonObject.has("uuid")) {
                    if (jsonObject.get("uuid").asString.isNotEmpty()) {
                        UUID.fromString(jsonObject.get("uuid").asString)
                    } else {
                        UUID.randomUUID()
                    }
                } else {
                    UUID.randomUUID()
                }

                // fontId falls back to -1, the same unset marker that create checks. The uuid is
                // applied afterwards because the primary constructor has no uuid parameter, and
                // order stays 0.
                return StyleText(
                    jsonObject.get("text")?.asString ?: "",
                    jsonObject.get("font")?.asString ?: "",
                    jsonObject.get("fontId")?.asInt ?: -1,
                    jsonObject.get("font_size")?.asFloat ?: 100f,
                    jsonObject.get("x1")?.asFloat ?: 0.0f,
                    jsonObject.get("y1")?.asFloat ?: 0.0f,
                    jsonObject.get("x2")?.asFloat ?: 0.0f,
                    jsonObject.get("y2")?.asFloat ?: 0.0f,
                    jsonObject.get("angle")?.asFloat ?: 0.0f,
                    jsonObject.get("color")?.asString ?: "#fff",
                    jsonObject.get("colorAlpha")?.asInt ?: 255,
                    jsonObject.get("path")?.asString ?: "",
                    alignment,
                    jsonObject.get("shapeType")?.asInt ?: DrawFigureBgHelper.ShapeType.NONE.ordinal,
                    jsonObject.get("backgroundColor")?.asInt ?: 0,
                    jsonObject.get("backgroundColorAlpha")?.asInt ?: 128,
                    jsonObject.get("letterSpacing")?.asFloat ?: 0.0f,
                    jsonObject.get("borderColor")?.asInt ?: 0,
                    jsonObject.get("borderColorAlpha")?.asInt ?: 255,
                    jsonObject.get("borderSize")?.asFloat ?: 0.0f,
                    jsonObject.get("shadowRadius")?.asInt ?: 0,
                    jsonObject.get("shadowAlpha")?.asInt ?: 254,
                    jsonObject.get("shadowColor")?.asInt ?: -16777216,
                    jsonObject.get("shadowAngle")?.asFloat ?: 0.0f,
                    jsonObject.get("shadowDistance")?.asFloat ?: 0.0f,
                    animation,
                    jsonObject.get("layerIndex")?.asInt ?: 0
                ).apply { this.uuid = uuid }
            }

            /**
             * Each float is compared exactly against its default. A fontSize of 100 is omitted,
             * while 100.5 is written.
             */
            override fun serialize(
                src: StyleText,
                typeOfSrc: Type,
                context: JsonSerializationContext
            ): JsonElement {
                val jsonObject = JsonObject()

                // Only values that differ from the defaults are written
                if (src.text.isNotEmpty()) jsonObject.addProperty("text", src.text)
                if (src.fontName.isNotEmpty()) jsonObject.addProperty("font", src.fontName)
                if (src.fontId != -1) jsonObject.addProperty("fontId", src.fontId)
                if (src.fontSize != 100f) jsonObject.addProperty("font_size", src.fontSize)
                if (src.x1 != 0f) jsonObject.addProperty("x1", src.x1)
                if (src.y1 != 0f) jsonObject.addProperty("y1", src.y1)
                if (src.x2 != 0f) jsonObject.addProperty("x2", src.x2)
                if (src.y2 != 0f) jsonObject.addProperty("y2", src.y2)
                if (src.angle != 0f) jsonObject.addProperty("angle", src.angle)
                // A color is written only when it is non-empty and not "#fff". An empty color is
                // therefore omitted and reads back as "#fff".
                if (src.color.isNotEmpty() && src.color != "#fff") jsonObject.addProperty("color", src.color)
                if (src.colorAlpha != 255) jsonObject.addProperty("colorAlpha", src.colorAlpha)
                if (src.path.isNotEmpty()) jsonObject.addProperty("path", src.path)
                if (src.alignment != "center") jsonObject.addProperty("alignment", src.alignment)
                // Stores the ShapeType ordinal, so reordering that enum would change what already
                // saved numbers mean.
                if (src.shapeType != DrawFigureBgHelper.ShapeType.NONE.ordinal) jsonObject.addProperty("shapeType", src.shapeType)
                if (src.backgroundColor != 0) jsonObject.addProperty("backgroundColor", src.backgroundColor)
                if (src.backgroundColorAlpha != 128) jsonObject.addProperty("backgroundColorAlpha", src.backgroundColorAlpha)
                if (src.letterSpacing != 0f) jsonObject.addProperty("letterSpacing", src.letterSpacing)
                if (src.borderColor != 0) jsonObject.addProperty("borderColor", src.borderColor)
                if (src.borderColorAlpha != 255) jsonObject.addProperty("borderColorAlpha", src.borderColorAlpha)
                if (src.borderSize != 0f) jsonObject.addProperty("borderSize", src.borderSize)
                if (src.shadowRadius != 0) jsonObject.addProperty("shadowRadius", src.shadowRadius)
                if (src.shadowAlpha != 254) jsonObject.addProperty("shadowAlpha", src.shadowAlpha)
                // Written only when it differs from -16777216, the value the deserializer and
                // createDefault both use.
                if (src.shadowColor != -16777216) jsonObject.addProperty("shadowColor", src.shadowColor)
                if (src.shadowAngle != 0f) jsonObject.addProperty("shadowAngle", src.shadowAngle)
                if (src.shadowDistance != 0f) jsonObject.addProperty("shadowDistance", src.shadowDistance)
                if (src.layerIndex != 0) jsonObject.addProperty("layerIndex", src.layerIndex)
                // Goes through the context so the registered Animation serializer is used. A null
                // animation leaves the key out, which deserialize reads back as null.
                if (src.animation != null) jsonObject.add("animation", context.serialize(src.animation))
                return jsonObject
            }
        }
    }
}
