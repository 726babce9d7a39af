package com.ixlevia.posters.data.cookie

/**
 * What a fill layer shows; FillCookie stores the ordinal, so the order must stay.
 */
enum class FillType {
    PHOTO, SVG
}
