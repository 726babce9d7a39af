/*
 * Adds no members; style-backed layers such as BackgroundLayer and SvgLayer extend Layer through
 * this class.
 */
package com.ixlevia.posters.ui.layer

import android.content.Context
import com.ixlevia.posters.data.style.StyleItem

abstract class StyleLayer<T : StyleItem, E>(context: Context, styleItem: T, canvasWidth: Int, canvasHeight: Int) :
    Layer<T, E>(context, styleItem, canvasWidth, canvasHeight)
