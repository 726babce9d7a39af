/*
 * Models one layer of a style: its file and mask names, placement, colors, border, flip flags,
 * video range and optional animation, with fields that move through Gson and Android Parcel. Gson
 * goes through the nested SD adapter, which writes only non-default values and rebuilds missing
 * ones from defaults. Both the Parcel constructor and SD.deserialize end by calling
 * parseLayerIndex, which derives layerIndex and fileType from the names and typeName. The fileType
 * setter keeps typeName in step, so typeName is what gets written and later read back to restore
 * fileType. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.ixlevia.posters.data.style

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.ixlevia.posters.ui.animation.Animation
import com.ixlevia.posters.ui.animation.PhotoAnimation
import com.ixlevia.posters.utils.readBoolean
import com.ixlevia.posters.utils.writeBoolean
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Type
import java.util.UUID

/**
 * Represents a file in a style
 *
 * @param fileName        name of the file
 * @param maskName    name of the mask image
 * @param stickerId   associated sticker id
 * @param layerIndex  layer index of the style file
 * @param color       fill color
 * @param alpha       alpha value for color
 * @param borderColor border color
 * @param borderSize  border size
 */
@Keep
data class StyleFile
/**
 * The primary constructor leaves fileType at MASKED_PHOTO without running its setter and keeps
 * typeName as passed, so the two can disagree until parseLayerIndex or a fileType assignment runs.
 */
@JvmOverloads
constructor(
    @SerializedName("file") var fileName: String,
    @SerializedName("mask") val maskName: String = "",
    @SerializedName("path") var path: String = "",
    @SerializedName("uri") var uri: String = "",
    @SerializedName("x1") var x1: Float = 0f,
    @SerializedName("y1") var y1: Float = 0f,
    @SerializedName("x2") var x2: Float = 0f,
    @SerializedName("y2") var y2: Float = 0f,
    @SerializedName("scaleX") val scaleX: Float = 1f,
    @SerializedName("scaleY") val scaleY: Float = 1f,
    @SerializedName("angle") val angle: Float = 0f,
    @SerializedName("stickerId") var stickerId: Int = -1,
    @SerializedName("layerIndex") override var layerIndex: Int = 0,
    @SerializedName("typeName") var typeName: String = "",
    @SerializedName("color") var color: String = "",
    @SerializedName("alpha") var alpha: Int = 255,
    @SerializedName("borderColor") var borderColor: String = "",
    @SerializedName("borderSize") var borderSize: Int = 0,
    @SerializedName("flipH") private var flipH: Boolean = false,
    @SerializedName("flipV") private var flipV: Boolean = false,
    @SerializedName("simpleStyleId") var simpleStyleId: Int = 0,
    @SerializedName("isTouchable") override var isTouchable: Boolean = true,
    @SerializedName("stretch") var stretch: Byte = 0,
    @SerializedName("durationMultiplier") var durationMultiplier: Float = 1f,
    @SerializedName("animation") var animation: Animation? = null,
    @SerializedName("videoStart") var videoStart: Long = 0L,
    @SerializedName("videoEnd") var videoEnd: Long = 0L
) : StyleItem {

    // Not a constructor parameter and not written by SD.serialize, so it survives Parcel and
    // copy() but comes back as 0 after a JSON round trip.
    var sortOrder = 0

    override val isVisible = true

    // The setter writes the enum's name into typeName, so any assignment, including those in
    // parseLayerIndex, overwrites the typeName that was read in; the initializer does not run the
    // setter.
    var fileType = FileType.MASKED_PHOTO
        set(value) {
            field = value
            typeName = when(value) {
                FileType.ELEMENT -> "ELEMENT"
                FileType.MASKED_PHOTO -> "MASKED_PHOTO"
                FileType.FREE_PHOTO -> "FREE_PHOTO"
                FileType.FILL -> "FILL"
                FileType.GIF -> "GIF"
                FileType.MASKED_VIDEO -> "MASKED_VIDEO"
            }
        }

    // A fresh random id per instance; the secondary constructor, the Parcel constructor and
    // SD.deserialize each replace it with the stored one.
    override var uuid: UUID = UUID.randomUUID()

    val isFlipH: Boolean
        get() = flipH

    val isFlipV: Boolean
        get() = flipV

    // True only for FILL layers whose fileName or uri ends in ".mp4"; isVideo below also uses
    // this, so a FILL whose uri alone is an mp4 counts as video.
    val isFillVideo
        get() = fileType == FileType.FILL && (fileName.endsWith(".mp4") || uri.endsWith(".mp4"))

    // Video files are detected by their file extension
    val isVideo
        get() = fileType == FileType.MASKED_VIDEO || fileName.endsWith(".mp4") || isFillVideo

    // Passes an empty typeName to the primary constructor and then sets fileType, whose setter
    // fills typeName. Its defaults differ from the primary ones: stickerId 0 rather than -1, alpha
    // and borderSize -1 rather than 255 and 0, and -1 is the value SD.serialize leaves out.
    constructor(
        name: String,
        mask: String = "",
        path: String = "",
        uri: String = "",
        type: FileType,
        stickerId: Int = 0,
        layerIndex: Int,
        sortOrder: Int,
        uuid: UUID,
        x1: Float = 0f,
        y1: Float = 0f,
        x2: Float = 0f,
        y2: Float = 0f,
        scaleX: Float = 1f,
        scaleY: Float = 1f,
        angle: Float = 0f,
        color: String = "",
        alpha: Int = -1,
        borderColor: String = "",
        borderSize: Int = -1,
        flipH: Boolean = false,
        flipV: Boolean = false,
        simpleStyleId: Int = 0,
        touchable: Boolean = true,
        stretch: Byte = 0,
        durationMultiplier: Float = 1f,
        animation: Animation? = null,
        videoStart: Long = 0L,
        videoEnd: Long = 0L
    ) : this(name, mask, path, uri, x1, y1, x2, y2, scaleX, scaleY, angle, stickerId, layerIndex, "", color, alpha, borderColor,
        borderSize, flipH, flipV, simpleStyleId, touchable, stretch, durationMultiplier, animation, videoStart, videoEnd) {
        this.fileType = type
        this.sortOrder = sortOrder
        this.uuid = uuid
    }

    // Reads fields in exactly the order writeToParcel writes them; the strings are non-null there
    // because every String property is non-nullable.
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readBoolean(),
        parcel.readBoolean(),
        parcel.readInt(),
        parcel.readBoolean(),
        parcel.readByte(),
        parcel.readFloat(),
        parcel.readParcelable<Animation>(PhotoAnimation::class.java.classLoader),
        parcel.readLong(),
        parcel.readLong()
    ) {
        // uuid and sortOrder are read after the constructor arguments because writeToParcel writes
        // them last.
        uuid = parcel.readSerializable() as UUID
        sortOrder = parcel.readInt()
        // Restores fileType from the typeName read above, since fileType itself is not in the
        // parcel.
        parseLayerIndex()
    }

    /**
     * Derives the layer index from the file or mask name and the file type
     * from the type name or, if it is empty, from the file name.
     */
    @SuppressLint("Range")
    fun parseLayerIndex() {
        // Only an unset layerIndex of 0 is derived, so a nonzero value from JSON, a parcel or a
        // constructor is kept.
        if (layerIndex == 0) {
            if (fileName.contains("#")) {
                val start = fileName.indexOf("#")
                // Searches for "_" from the "#" onward, so an underscore earlier in the name is
                // ignored.
                val end = fileName.indexOf("_", start)

                if (start > -1 && end > -1) {
                    // For example, "#3_photo.png" gives start 0 and end 2, so "3" is parsed as
                    // layer 3. The first "_" after the "#" is used.
                    val layerIndex = fileName.substring(start + 1, end)
                    try {
                        this.layerIndex = layerIndex.toInt()
                    } catch (e: NumberFormatException) {
                        // On a non-numeric value layerIndex stays 0, and the message goes to
                        // standard output.
                        println("Can't parse layerIndex index: ${e.message}")
                    }
                }
            } else if (maskName.isNotEmpty()) {
                // For example, "mask2.png" gives end 5 and start 0, so substring(4, 5) is "2" and
                // the layer becomes 2; this path only runs when the file name has no "#".
                val end = maskName.indexOf(".")
                val start = maskName.indexOf("mask")

                if (end > -1 && start > -1) {
                    val layerIndex = maskName.substring(start + 4, end)

                    try {
                        this.layerIndex = layerIndex.toInt()
                    } catch (e: NumberFormatException) {
                        println("Can't parse layerIndex index: ${e.message}")
                    }
                }
            }
        }

        // Unrecognized non-empty type names match no branch and leave fileType as it was. A
        // recognized one goes through the setter, so "PHOTO" is replaced in typeName by the
        // resolved MASKED_PHOTO or FREE_PHOTO.
        if (typeName.isNotEmpty()) {
            when (typeName) {
                "ELEMENT" -> fileType = FileType.ELEMENT
                "GIF" -> fileType = FileType.GIF
                "FILL" -> fileType = FileType.FILL
                "FREE_PHOTO" -> fileType = FileType.FREE_PHOTO
                "MASKED_PHOTO" -> fileType = FileType.MASKED_PHOTO
                "MASKED_VIDEO" -> fileType = FileType.MASKED_VIDEO
                "PHOTO" -> {
                    // Layer 1, or any layer with a mask, is masked; for example layerIndex 2 with
                    // an empty mask gives FREE_PHOTO. This reads the layerIndex just derived
                    // above, so the two blocks must stay in this order.
                    fileType = if (layerIndex != 1 && maskName.isEmpty()) {
                        FileType.FREE_PHOTO
                    } else {
                        FileType.MASKED_PHOTO
                    }
                }
            }
        } else {
            // Without a type name the file name decides, and the first matching branch wins:
            // "fill.mp4" is FILL by its prefix, "element.gif" is ELEMENT because that check comes
            // before ".gif", and any other ".mp4" is FILL.
            fileType = when {
                fileName.startsWith("fill") -> FileType.FILL
                fileName.startsWith("element") || fileName.endsWith(".svg") -> FileType.ELEMENT
                fileName.endsWith(".gif") -> FileType.GIF
                fileName.endsWith(".mp4") -> FileType.FILL
                // Uses the same rule as the "PHOTO" type name: unmasked layers other than layer 1
                // are free photos.
                maskName.isEmpty() && layerIndex != 1 -> FileType.FREE_PHOTO
                else -> FileType.MASKED_PHOTO
            }
        }
    }

    // Goes through the secondary constructor so that fileType, sortOrder and uuid are carried over
    // as well; the animation object is passed by reference, not duplicated.
    fun copy(): StyleFile {
        return StyleFile(fileName, maskName, path, uri, fileType, stickerId, layerIndex,
            sortOrder, uuid, x1, y1, x2, y2, scaleX, scaleY, angle, color, alpha, borderColor,
            borderSize, flipH, flipV, simpleStyleId, isTouchable, stretch, durationMultiplier, animation, videoStart, videoEnd)
    }

    // The order here is the contract with the Parcel constructor; adding a field means adding it
    // at the same position in both.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(fileName)
        dest.writeString(maskName)
        dest.writeString(path)
        dest.writeString(uri)
        dest.writeFloat(x1)
        dest.writeFloat(y1)
        dest.writeFloat(x2)
        dest.writeFloat(y2)
        dest.writeFloat(scaleX)
        dest.writeFloat(scaleY)
        dest.writeFloat(angle)
        dest.writeInt(stickerId)
        dest.writeInt(layerIndex)
        dest.writeString(typeName)
        dest.writeString(color)
        dest.writeInt(alpha)
        dest.writeString(borderColor)
        dest.writeInt(borderSize)
        dest.writeBoolean(flipH)
        dest.writeBoolean(flipV)
        dest.writeInt(simpleStyleId)
        dest.writeBoolean(isTouchable)
        dest.writeByte(stretch)
        dest.writeFloat(durationMultiplier)
        // A null animation is allowed here and reads back as null in the Parcel constructor.
        dest.writeParcelable(animation, flags)
        dest.writeLong(videoStart)
        dest.writeLong(videoEnd)
        dest.writeSerializable(uuid)
        dest.writeInt(sortOrder)
    }

    @Keep
    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<StyleFile> = object : Parcelable.Creator<StyleFile> {
            // Rebuilds the object through the Parcel constructor, which also runs parseLayerIndex.
            override fun createFromParcel(source: Parcel): StyleFile = StyleFile(source)

            override fun newArray(size: Int): Array<StyleFile?> = arrayOfNulls(size)
        }

        /**
         * Gson adapter that writes compact JSON by leaving out values equal to the defaults
         * deserialize fills back in. uuid is never written but is read when present.
         */
        class SD : JsonSerializer<StyleFile>, JsonDeserializer<StyleFile> {

            override fun serialize(src: StyleFile, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
                val styleFileJsonObject = JsonObject()

                // The file name is always written, even when empty.
                styleFileJsonObject.addProperty("file", src.fileName)

                if (src.maskName.isNotEmpty()) {
                    styleFileJsonObject.addProperty("mask", src.maskName)
                }

                if (src.path.isNotEmpty()) {
                    styleFileJsonObject.addProperty("path", src.path)
                }

                if (src.uri.isNotEmpty()) {
                    styleFileJsonObject.addProperty("uri", src.uri)
                }

                if (src.x1 != 0f) {
                    styleFileJsonObject.addProperty("x1", src.x1)
                }

                if (src.y1 != 0f) {
                    styleFileJsonObject.addProperty("y1", src.y1)
                }

                if (src.x2 != 0f) {
                    styleFileJsonObject.addProperty("x2", src.x2)
                }

                if (src.y2 != 0f) {
                    styleFileJsonObject.addProperty("y2", src.y2)
                }

                if (src.scaleX != 1f) {
                    styleFileJsonObject.addProperty("scaleX", src.scaleX)
                }

                if (src.scaleY != 1f) {
                    styleFileJsonObject.addProperty("scaleY", src.scaleY)
                }

                if (src.angle != 0f) {
                    styleFileJsonObject.addProperty("angle", src.angle)
                }

                // The omitted value -1 matches both the primary default and the deserialize
                // fallback.
                if (src.stickerId != -1) {
                    styleFileJsonObject.addProperty("stickerId", src.stickerId)
                }

                if (src.layerIndex != 0) {
                    styleFileJsonObject.addProperty("layerIndex", src.layerIndex)
                }

                if (src.typeName.isNotEmpty()) {
                    styleFileJsonObject.addProperty("typeName", src.typeName)
                }

                if (src.color.isNotEmpty()) {
                    styleFileJsonObject.addProperty("color", src.color)
                }

                // Only -1 is left out, so the primary default of 255 is written as "alpha": 255,
                // while a missing key reads back as -1.
                if (src.alpha != -1) {
                    styleFileJsonObject.addProperty("alpha", src.alpha)
                }

                // "#0" is treated like an empty border color and not written, so it reads back as
                // "".
                if (src.borderColor.isNotEmpty() && src.borderColor != "#0") {
                    styleFileJsonObject.addProperty("borderColor", src.borderColor)
                }

                // Only -1 is left out, so the primary default of 0 is written, while a missing key
                // reads back as -1.
                if (src.borderSize != -1) {
                    styleFileJsonObject.addProperty("borderSize", src.borderSize)
                }

                if (src.isFlipH) {
                    styleFileJsonObject.addProperty("flipH", src.isFlipH)
                }

                if (src.isFlipV) {
                    styleFileJsonObject.addProperty("flipV", src.isFlipV)
                }

                // Only positive ids are written; zero and negatives read back as 0.
                if (src.simpleStyleId > 0) {
                    styleFileJsonObject.addProperty("simpleStyleId", src.simpleStyleId)
                }

                // Written only when false, since a missing key reads back as true.
                if (!src.isTouchable) {
                    styleFileJsonObject.addProperty("isTouchable", src.isTouchable)
                }

                if (src.stretch > 0) {
                    styleFileJsonObject.addProperty("stretch", src.stretch)
                }

                if (src.durationMultiplier != 1f) {
                    styleFileJsonObject.addProperty("durationMultiplier", src.durationMultiplier)
                }

                // The context serializes the animation by its runtime class, so a PhotoAnimation
                // keeps its own fields.
                src.animation?.let {
                    styleFileJsonObject.add("animation", context.serialize(it))
                }

                if (src.videoStart != 0L) {
                    styleFileJsonObject.addProperty("videoStart", src.videoStart)
                }

                if (src.videoEnd != 0L) {
                    styleFileJsonObject.addProperty("videoEnd", src.videoEnd)
                }

                return styleFileJsonObject
            }

            override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): StyleFile {
                val jsonObject = json.asJsonObject
                // A missing or empty "uuid" gets a new random id; a malformed string makes
                // UUID.fromString throw.
                val uuid = if (jsonObject.has("uuid") &&
                    jsonObject["uuid"].asString.isNotEmpty()) UUID.fromString(jsonObject["uuid"].asString)
                    else UUID.randomUUID()
                // Missing keys fall back to the same defaults SD.serialize skips, and animation is
                // filled in separately below once fileType is known.
                val styleFile = StyleFile(
                        fileName = jsonObject["file"]?.asString ?: "",
                        maskName = jsonObject["mask"]?.asString ?: "",
                        path = jsonObject["path"]?.asString ?: "",
                        uri = jsonObject["uri"]?.asString ?: "",
                        x1 = jsonObject["x1"]?.asFloat ?: 0f,
                        y1 = jsonObject["y1"]?.asFloat ?: 0f,
                        x2 = jsonObject["x2"]?.asFloat ?: 0f,
                        y2 = jsonObject["y2"]?.asFloat ?: 0f,
                        scaleX = jsonObject["scaleX"]?.asFloat ?: 1f,
                        scaleY = jsonObject["scaleY"]?.asFloat ?: 1f,
                        angle = jsonObject["angle"]?.asFloat ?: 0f,
                        stickerId = jsonObject["stickerId"]?.asInt ?: -1,
                        layerIndex = jsonObject["layerIndex"]?.asInt ?: 0,
                        typeName = jsonObject["typeName"]?.asString ?: "",
                        color = jsonObject["color"]?.asString ?: "",
                        alpha = jsonObject["alpha"]?.asInt ?: -1,
                        borderColor = jsonObject["borderColor"]?.asString ?: "",
                        borderSize = jsonObject["borderSize"]?.asInt ?: -1,
                        flipH = jsonObject["flipH"]?.asBoolean ?: false,
                        flipV = jsonObject["flipV"]?.asBoolean ?: false,
                        simpleStyleId = jsonObject["simpleStyleId"]?.asInt ?: 0,
                        isTouchable = jsonObject["isTouchable"]?.asBoolean ?: true,
                        stretch = jsonObject["stretch"]?.asByte ?: 0,
                        durationMultiplier = jsonObject["durationMultiplier"]?.asFloat ?: 1f,
                        videoStart = jsonObject["videoStart"]?.asLong ?: 0L,
                        videoEnd = jsonObject["videoEnd"]?.asLong ?: 0L)

                // parseLayerIndex must run before the animation is read, because it sets the
                // fileType that picks the animation class.
                styleFile.uuid = uuid
                styleFile.parseLayerIndex()

                styleFile.animation = if (jsonObject.has("animation")) {
                    when(styleFile.fileType) {
                        // Only MASKED_PHOTO layers are read as PhotoAnimation; every other type is
                        // read as the base Animation type.
                        FileType.MASKED_PHOTO ->
                            context.deserialize<PhotoAnimation>(jsonObject["animation"], PhotoAnimation::class.java)
                        else -> context.deserialize<Animation>(jsonObject["animation"], Animation::class.java)
                    }
                } else {
                    null
                }

                return styleFile
            }
        }
    }
}
