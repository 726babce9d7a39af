/*
 * Prepares text cookies for another package by resolving fonts, speech bubbles, text paths and
 * textures to URIs. Those URIs are stored on the cookie, and read permission on most of them is
 * granted to the receiving package. grantCookiePermissions replaces each element of a
 * MultiTextCookie in place and returns the same object. grantTextCookiePermissions mutates and
 * returns the TextCookie it is given. One local uri carries the texture, background and border
 * results to their grant calls and is reset between sections.
 */
package com.ixlevia.photostudio.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import app.core.Lib
import com.ixlevia.photostudio.data.MultiTextCookie
import com.ixlevia.photostudio.data.PhotoPath
import com.ixlevia.photostudio.data.TextCookie
import java.io.File

object TextCookieUriGranter {

    /**
     * Each element is replaced with the result of grantTextCookiePermissions, which returns the
     * same cookie it receives.
     */
    @JvmStatic
    fun grantCookiePermissions(context: Context, cookie: MultiTextCookie, packageName: String?): MultiTextCookie {
        for (i in cookie.textCookies.indices) {
            cookie.textCookies[i] = grantTextCookiePermissions(context, cookie.textCookies[i], packageName)
        }
        return cookie
    }

    @JvmStatic
    fun grantTextCookiePermissions(context: Context, cookie: TextCookie, packageName: String?): TextCookie {
        val fontId = cookie.fontId
        // Falls back to the default font (id AbstractPhotoList.maxCount) when fontId is unknown.
        // The id of the font actually used is then written back.
        val font = Lib.getFontManager().getPhoto(fontId)
            ?: Lib.getFontManager().getPhoto(AbstractPhotoList.maxCount)

        cookie.fontId = font.id
        val fontUri = font.uri
        val fontFilePath = font.filePath

        // A font URI is used as is only when AndroidVersionChecks.isSupported() is true and the
        // font has one; this branch issues no grant.
        val hasFileUri = AndroidVersionChecks.isSupported() && fontUri != null
        if (hasFileUri) {
            cookie.setFontUri(fontUri)
        } else if (fontFilePath != null) {
            // Asset paths are parsed directly as a URI, other files are wrapped through
            // PSFileProvider, and the read grant covers both.
            val uri = if (font.isAsset) Uri.parse(fontFilePath)
            else PSFileProvider.getUriForFile(context, Lib.getProviderAuthority(), File(fontFilePath))
            context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            cookie.setFontUri(uri)
        } else {
            // With neither a URI nor a file path, only the font family name and style are recorded
            // on the cookie.
            cookie.setDefaultFontFamily(font.familyName)
            cookie.setDefaultFontStyle(font.style)
        }

        // A bubbleId of -1 means no bubble; otherwise the bubble and mask URIs are both granted
        // and stored, along with the bubble's text colour.
        if (cookie.bubbleId != -1) {
            val bubbleUri = BubbleTemplateManager.getBubbleUri(cookie.bubbleId)
            context.grantUriPermission(packageName, bubbleUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            cookie.setBubbleUri(bubbleUri)

            val bubbleMaskUri = BubbleTemplateManager.getBubbleMaskUri(cookie.bubbleId)
            context.grantUriPermission(packageName, bubbleMaskUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            cookie.setBubbleMaskUri(bubbleMaskUri)

            cookie.setBubbleReplacedColor(BubbleTemplateManager.getBubbleTextColor(cookie.bubbleId))
        }

        // The text path URI is already on the cookie, so it is only granted and not set again.
        if (cookie.textPathCookie != null) {
            val textPathUri = cookie.textPathCookie.textPathUri
            if (textPathUri != null) {
                context.grantUriPermission(packageName, textPathUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
        }

        var uri: Uri? = null

        // Texture

        val textureId = cookie.textureId
        // Known texture names produce a FileProvider URI only in the legacy range. Custom textures
        // use the stored URI string, or else the raw path, without setting uri, so they get no
        // grant. Any other id has its texture path parsed directly.
        if (TextureManager.getInstance().hasTextureName(textureId)) {
            if (TextureManager.isLegacyRange(textureId)) {
                uri = PSFileProvider.getUriForFile(context, Lib.getProviderAuthority(), File(TextureManager.getInstance().getTexturePath(textureId)))
                cookie.setTextureUri(uri)
            }
        } else if (TextureManager.isCustomTexture(textureId)) {
            val photoPath = TextureManager.getInstance().getTexture(textureId).photoPath
            if (!TextUtils.isEmpty(photoPath.uri)) {
                cookie.setTextureUri(Uri.parse(photoPath.uri))
            } else if (!TextUtils.isEmpty(photoPath.path)) {
                cookie.setTextureUri(Uri.parse(photoPath.path))
            }
        } else {
            TextureManager.getInstance().getTexturePath(textureId)?.let { path ->
                uri = Uri.parse(path)
                cookie.setTextureUri(uri)
            }
        }

        // Reset so that the background section does not grant the texture URI a second time.
        if (uri != null) {
            context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            uri = null
        }

        // Background texture
        val backgroundTextureId = cookie.backgroundTextureId
        // Built-in source textures use their resource URI and other built-ins parse their path; -1
        // means no background. Custom textures without a stored URI look one up in MediaStore and
        // are set without a grant. Other ids get a FileProvider URI when their path is non-empty.
        when {
            TextureManager.isBuiltInTexture(backgroundTextureId) -> {
                if (TextureManager.isSourceTexture(backgroundTextureId)) {
                    uri = Uri.parse(TextureManager.getInstance().getResourceUri(backgroundTextureId))
                    cookie.setBackgroundUri(uri)
                } else {
                    TextureManager.getInstance().getTexturePath(backgroundTextureId)?.let {
                        uri = Uri.parse(it)
                        cookie.setBackgroundUri(uri)
                    }
                }
            }
            backgroundTextureId != -1 -> {
                if (TextureManager.isCustomTexture(backgroundTextureId)) {
                    var photoPath = TextureManager.getInstance().getTexture(backgroundTextureId).photoPath
                    if (TextUtils.isEmpty(photoPath.uri))
                        PhotoPathResolver.getMediaStoreUri(context, photoPath.path, false)?.let { photoPath = PhotoPath.create(photoPath.path, it.toString())}

                    cookie.setBackgroundUri(Uri.parse(photoPath.uri))
                } else {
                    val path = TextureManager.getInstance().getTexturePath(backgroundTextureId)
                    if (!TextUtils.isEmpty(path)) {
                        uri = PSFileProvider.getUriForFile(context, Lib.getProviderAuthority(), File(path))
                        cookie.setBackgroundUri(uri)
                    }
                }
            }
        }

        if (uri != null) {
            context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            uri = null
        }

        // Border texture
        val borderTextureId = cookie.borderTextureId
        // Mirrors the background section but writes through setTextureBorderUri.
        when {
            TextureManager.isBuiltInTexture(borderTextureId) -> {
                if (TextureManager.isSourceTexture(borderTextureId)) {
                    uri = Uri.parse(TextureManager.getInstance().getResourceUri(borderTextureId))
                    cookie.setTextureBorderUri(uri)
                } else {
                    TextureManager.getInstance().getTexturePath(borderTextureId)?.let {
                        uri = Uri.parse(it)
                        cookie.setTextureBorderUri(uri)
                    }
                }
            }
            borderTextureId != -1 -> {
                if (TextureManager.isCustomTexture(borderTextureId)) {
                    var photoPath = TextureManager.getInstance().getTexture(borderTextureId).photoPath
                    if (TextUtils.isEmpty(photoPath.uri))
                        PhotoPathResolver.getMediaStoreUri(context, photoPath.path, false)?.let { photoPath = PhotoPath.create(photoPath.path, it.toString())}

                    cookie.setTextureBorderUri(Uri.parse(photoPath.uri))
                } else {
                    val path = TextureManager.getInstance().getTexturePath(borderTextureId)
                    if (!TextUtils.isEmpty(path)) {
                        uri = PSFileProvider.getUriForFile(context, Lib.getProviderAuthority(), File(path))
                        cookie.setTextureBorderUri(uri)
                    }
                }
            }
        }

        if (uri != null) {
            context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        return cookie
    }
}
