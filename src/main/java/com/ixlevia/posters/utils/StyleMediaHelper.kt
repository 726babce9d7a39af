/*
 * Looks up cipher keys for style packs and classifies PhotoPaths as marked image or video sources
 * by file name. getCurrentStyleKey reads the current style id and delegates to getStyleKey.
 * getStyleKey fetches the pack from the data cache, casts its loader to Style and builds a
 * KeyStreamCipher from the bytes that NDKBridge returns for the style's originalId. Both source
 * checks return false whenever DebugFlags.DEBUG is set.
 */
package com.ixlevia.posters.utils

import android.net.Uri
import android.text.TextUtils
import com.ixlevia.photostudio.algorithm.NDKBridge
import com.ixlevia.photostudio.data.BasePackage
import com.ixlevia.photostudio.data.PhotoPath
import com.ixlevia.photostudio.utils.DebugFlags
import com.ixlevia.photostudio.utils.FileIOTools
import com.ixlevia.photostudio.utils.Logger
import com.ixlevia.posters.data.style.Style
import app.core.Lib
import app.pack.KeyStreamCipher

object StyleMediaHelper {
    /**
     * The id is read from Lib.getMessenger(). The result is null when that pack is not in
     * Lib.getDataCache().
     */
    fun getCurrentStyleKey(): KeyStreamCipher? {
        val styleId = Lib.getMessenger().getInt("CURRENT_STYLE_ID")
        return getStyleKey(styleId)
    }

    fun getStyleKey(packId: Int): KeyStreamCipher? {
        // A missing pack is logged with its id and reported as an error, and null is returned
        // instead of throwing.
        val p = Lib.getDataCache<BasePackage<*>, Any>().getPack(packId)
        if (p == null) {
            Logger.logInt("packId", packId)
            Logger.error(IllegalStateException("p must not be null"))
            return null
        }
        // The cast throws ClassCastException if the pack's loader is not a Style.
        val style = p.loader as Style
        NDKBridge().apply {
            return KeyStreamCipher(getKey(style.originalId).toByteArray())
        }
    }

    fun isImageSource(pp: PhotoPath): Boolean {
        // An image source needs no uri, a non-empty path, a name starting with "#" and ending in
        // "_image", and a jpg or jpeg extension in any case.
        if (!DebugFlags.DEBUG
            && TextUtils.isEmpty(pp.uri)
            && !TextUtils.isEmpty(
                pp.path
            )
        ) {
            val name = FileIOTools.extractFileName(pp.path)
            val ext = FileIOTools.extractFileExt(pp.path)
            return name.startsWith("#") && name.endsWith("_image") && (ext.equals("jpg", true) || ext.equals("jpeg", true))
        }
        return false
    }

    fun isVideoSource(pp: PhotoPath): Boolean {
        // Unlike images, a uri may be present, and the name and extension fall back to the decoded
        // uri when the path yields no name. Only mp4 counts.
        if (!DebugFlags.DEBUG && !TextUtils.isEmpty(pp.path)) {
            var name = FileIOTools.extractFileName(pp.path)
            var ext = FileIOTools.extractFileExt(pp.path)
            if (name.isEmpty() && !TextUtils.isEmpty(pp.uri)) {
                // имя берём из uri, если путь его не содержит
                val filePath = Uri.decode(pp.uri)
                name = FileIOTools.extractFileName(filePath)
                ext = FileIOTools.extractFileExt(filePath)
            }

            return name.startsWith("#") && name.endsWith("_image") && ext.equals("mp4", true)
        }
        return false
    }
}
