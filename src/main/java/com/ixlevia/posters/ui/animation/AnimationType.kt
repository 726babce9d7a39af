/*
 * Lists the animation kinds, maps each one to its effect object and chooses which kinds a given
 * layer or cookie may offer. Animation stores these entries by ordinal, so their order is part of
 * the stored format.
 */
package com.ixlevia.posters.ui.animation

import com.ixlevia.posters.data.cookie.PhotoCookie
import com.ixlevia.posters.data.cookie.WatermarkCookie
import com.ixlevia.posters.ui.layer.LayerWatermark
import com.ixlevia.posters.ui.layer.PhotoLayer
import effects.AnimationEffect
import effects.BlindEffect
import effects.FadeEffect
import effects.MoveEffect
import effects.NoEffect
import effects.ScaleEffect

enum class AnimationType {
    NONE,
    FADE_IN,
    SCALE_IN,
    MOVE,
    BLIND;

    fun getAnimator(): AnimationEffect {
        return when (this) {
            BLIND -> BlindEffect
            MOVE -> MoveEffect
            SCALE_IN -> ScaleEffect
            FADE_IN -> FadeEffect
            else -> NoEffect
        }
    }

    companion object {
        fun getAvailableTypes(layer: Any): ArrayList<AnimationType> {
            // The checks run in order. Watermarks come first. Masked photos then get only NONE,
            // even when they are not free. Non-free photos come next. Anything else, free photos
            // included, gets the default list with MOVE.
            if (layer is LayerWatermark || layer is WatermarkCookie) {
                return arrayListOf(FADE_IN, BLIND)
            } else if ((layer is PhotoLayer && layer.isMaskedContent) || (layer is PhotoCookie && layer.isMaskedContent)) {
                return arrayListOf(NONE)
            } else if ((layer is PhotoLayer && !layer.isFreePhoto) || (layer is PhotoCookie && !layer.isFreePhoto)) {
                return arrayListOf(FADE_IN, SCALE_IN, BLIND)
            }

            return arrayListOf(FADE_IN, SCALE_IN, MOVE)
        }
    }
}
