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

/**
 * One shared Gson for style data; Gson instances are thread-safe, so this one can be reused.
 */
object StyleGson {
    /**
     * Each style class, plus both Animation and PhotoAnimation, is passed to c with its
     * companion's SD instance. A new style type needs its own entry here.
     */
    val gson: Gson = GsonBuilder()
            .e().f()
            .c(Style::class.java, Style.Companion.SD())
            .c(StyleFile::class.java, StyleFile.Companion.SD())
            .c(StyleText::class.java, StyleText.Companion.SD())
            .c(StylePage::class.java, StylePage.Companion.SD())
            .c(StyleWatermark::class.java, StyleWatermark.Companion.SD())
            .c(StyleBackground::class.java, StyleBackground.Companion.SD())
            .c(Animation::class.java, Animation.Companion.SD())
            .c(PhotoAnimation::class.java, PhotoAnimation.Companion.SD())
            .c(SaveParams::class.java, SaveParams.Companion.SD())
            .create()
}
