package cache

/**
 * The in-memory store of PiP effect miniatures, kept apart from every other miniature cache.
 */
class PipEffectMiniatureCache private constructor() : BitmapCache(null) {
    companion object {
        @Volatile
        private var instance: PipEffectMiniatureCache? = null

        @JvmStatic
        fun getInstance(): PipEffectMiniatureCache =
            instance ?: synchronized(this) {
                instance ?: PipEffectMiniatureCache().also { instance = it }
            }
    }
}
