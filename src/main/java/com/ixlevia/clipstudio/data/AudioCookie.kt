/*
 * Holds a clip's audio settings (source type, path, interval, fade flags, volume, pack id, repeat)
 * and carries them through Android parcels and Java serialization.
 */
package com.ixlevia.clipstudio.data

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.photostudio.data.PhotoPath
import java.io.Serializable

data class AudioCookie(var clipAudioType: ClipAudioType, var audioPath: PhotoPath?, var interval: Interval?, var isFadeStart: Boolean,
                  var isFadeEnd: Boolean, var volume: Int, var packId: Int, var repeat: Boolean) : Parcelable, Serializable {

    /**
     * Field order here must match the reads in createFromParcel, and booleans go out as 1 or 0.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(clipAudioType.name)
        out.writeParcelable(audioPath, flags)
        out.writeParcelable(interval, flags)
        out.writeInt(if (isFadeStart) 1 else 0)
        out.writeInt(if (isFadeEnd) 1 else 0)
        out.writeInt(volume)
        out.writeInt(packId)
        out.writeInt(if (repeat) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /** The bundle key a clip keeps its audio cookie under. */
        const val KEY = "key.audio.cookies"

        /**
         * JvmField exposes CREATOR as a static field, which Android looks up by name to rebuild
         * the object from a parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<AudioCookie> = object : Parcelable.Creator<AudioCookie> {
            override fun createFromParcel(source: Parcel): AudioCookie {
                // Reads the values back in write order; a type name that is null or not a
                // ClipAudioType constant throws.
                return AudioCookie(
                    ClipAudioType.valueOf(source.readString()!!),
                    source.readParcelable(AudioCookie::class.java.classLoader),
                    source.readParcelable(AudioCookie::class.java.classLoader),
                    source.readInt() != 0,
                    source.readInt() != 0,
                    source.readInt(),
                    source.readInt(),
                    source.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<AudioCookie?> {
                return arrayOfNulls(size)
            }
        }
    }
}
