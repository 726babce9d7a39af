package com.ixlevia.posters.data.style

/**
 * What a StyleFile holds; StyleFile keeps the name in typeName for JSON and parcels.
 */
enum class FileType {
    ELEMENT, MASKED_PHOTO, FREE_PHOTO, FILL, GIF, MASKED_VIDEO
}
