/*
 * Loads SVG pictures and derives drawing data from their shape group. The mask path puts every
 * path layer through one matrix that maps the shape's width and height onto the requested size.
 * The rotation is read from the first matrix layer. loadSvg can return null, so its result must be
 * checked before it is passed to the other two helpers.
 */
package com.larvalabs.svgandroid

import android.content.Context
import android.graphics.Matrix
import android.graphics.Path
import com.ixlevia.photostudio.utils.FileIOTools
import app.shape.MatrixContent
import app.shape.PathElement
import kotlin.math.PI
import kotlin.math.atan2

object SvgUtils {

    @JvmStatic
    fun loadSvg(context: Context, path: String): SvgPicture? {
        // Returns null when the stream cannot be opened; use closes the stream after parsing, even
        // when parsing throws.
        return FileIOTools.openStream(context, path, "")?.use {
            SVGParser.getSVGFromInputStream(it)
        }
    }

    @JvmStatic
    fun createMaskPath(mask: SvgPicture, originWidth: Int, originHeight: Int): Path {
        val shape = mask.shapeGroup
        val scaleX = originWidth / shape.width.toFloat()
        val scaleY = originHeight / shape.height.toFloat()

        // The scale comes first and the translation after it, so the scaleHint offsets are
        // multiplied only by scaleX and scaleY, not by originX or originY.
        val matrix = Matrix().apply {
            preScale(scaleX * shape.originX, scaleY * shape.originY)
            postTranslate(shape.scaleHintX * scaleX, shape.scaleHintY * scaleY)
        }

        return Path().apply {
            // Layers whose element is not a PathElement are ignored.
            val elements = shape.layers.map { it.element }.filterIsInstance<PathElement>()
            elements.forEach {
                val path = it.path
                addPath(path, matrix)
            }
        }
    }

    @JvmStatic
    fun getRotation(mask: SvgPicture): Float {
        val elements = mask.shapeGroup.layers.map { it.element }
        val items = elements.filterIsInstance<MatrixContent>().firstOrNull()
        val matrix = items?.matrix
        return if (matrix != null) {
            val values = FloatArray(9)
            matrix.getValues(values)
            // atan2 of skew over scale gives radians; for example, MSKEW_X 1 and MSCALE_X 0 give
            // π/2, which is returned as 90 degrees.
            val degrees: Double = atan2(values[Matrix.MSKEW_X].toDouble(), values[Matrix.MSCALE_X].toDouble())
            return (degrees * (180 / PI)).toFloat()
        } else 0F
    }
}
