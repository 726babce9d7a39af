/*
 * Bundles a photo path with its orientation, mode, scale and x and y offsets as one value.
 */
package app.raldaria

import com.ixlevia.photostudio.data.PhotoPath

data class RaldaRiaCookie(
    val photoPath: PhotoPath,
    val orientation: Int,
    val mode: Int,
    val scale: Float,
    val offsetX: Float,
    val offsetY: Float
)
