package cache

/**
 * The in-memory store of filter miniatures, kept apart from every other miniature cache.
 */
class FilterMiniatureCache private constructor() : BitmapCache(null) {
    companion object {
        @Volatile
        private var instance: FilterMiniatureCache? = null

        @JvmStatic
        fun getInstance(): FilterMiniatureCache =
            instance ?: synchronized(this) {
                instance ?: FilterMiniatureCache().also { instance = it }
            }
    }
}
