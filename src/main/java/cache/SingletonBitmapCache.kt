/*
 * Process-wide memory-only bitmap cache, built lazily by obtain. With no disk cache, a memory miss
 * in load returns null.
 */
package cache

class SingletonBitmapCache private constructor() : BitmapCache(null) {
    companion object {
        @Volatile
        private var instance: SingletonBitmapCache? = null

        @JvmStatic
        fun obtain(): SingletonBitmapCache =
            instance ?: synchronized(this) {
                instance ?: SingletonBitmapCache().also { instance = it }
            }

    }
}
