package com.ixlevia.photostudio.utils;

import androidx.core.content.FileProvider;

/**
 * The app's FileProvider (authority Lib.getProviderAuthority()); it shares text-cookie fonts,
 * textures and sticker files with other apps through content URIs.
 */
public class PSFileProvider extends FileProvider {
}
