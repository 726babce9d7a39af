/*
 * Holds one shared Gson instance, built once when the object is first used, that handles the
 * poster style model through the custom adapters registered for each style and animation class.
 */
package com.ixlevia.posters.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.ixlevia.posters.data.style.Style
import com.ixlevia.posters.data.style.StyleBackground
import com.ixlevia.posters.data.style.StyleFile
import com.ixlevia.posters.data.style.StylePage
import com.ixlevia.posters.data.style.StyleText
import com.ixlevia.posters.data.style.StyleWatermark
import com.ixlevia.posters.data.style.SaveParams
import com.ixlevia.posters.ui.animation.Animation
import com.ixlevia.posters.ui.animation.PhotoAnimation

object StyleGson {
    /**
     * Each style class, plus both Animation and PhotoAnimation, is passed to registerTypeAdapter with its
     * companion's SD instance. A new style type needs its own entry here.
     */
    @JvmStatic
    val gson: Gson = GsonBuilder()
            .setLenient().setPrettyPrinting()
            .registerTypeAdapter(Style::class.java, Style.Companion.SD())
            .registerTypeAdapter(StyleFile::class.java, StyleFile.Companion.SD())
            .registerTypeAdapter(StyleText::class.java, StyleText.Companion.SD())
            .registerTypeAdapter(StylePage::class.java, StylePage.Companion.SD())
            .registerTypeAdapter(StyleWatermark::class.java, StyleWatermark.Companion.SD())
            .registerTypeAdapter(StyleBackground::class.java, StyleBackground.Companion.SD())
            .registerTypeAdapter(Animation::class.java, Animation.Companion.SD())
            .registerTypeAdapter(PhotoAnimation::class.java, PhotoAnimation.Companion.SD())
            .registerTypeAdapter(SaveParams::class.java, SaveParams.Companion.SD())
            .create()
}
