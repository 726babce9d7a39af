package com.ixlevia.photostudio.utils

/**
 * Pool of IntArray buffers.
 */
object IntBufferPool {
    /**
     * Two buffers per CPU core.
     */
    private val bufferCount = Runtime.getRuntime().availableProcessors() * 2
    private val bufferPool = BlockingPool<IntArray>(bufferCount)
    
    @JvmStatic
    fun acquireBuffer(index: Int): IntArray {
        return bufferPool.get(index)
    }
    
    @JvmStatic
    fun releaseBuffer(index: Int) {
        bufferPool.release(index)
    }
    
    /**
     * Fills the pool with buffers of the given size.
     */
    @JvmStatic
    fun preallocate(size: Int) {
        // The lock makes concurrent calls fill the pool only once; later calls with another size
        // change nothing.
        synchronized(IntBufferPool) {
            // Only preallocate if pool is empty
            if (bufferPool.size() == 0) {
                repeat(bufferCount) {
                    bufferPool.add(IntArray(size))
                }
            }
        }
    }
    
    @JvmStatic
    fun getAvailableCount(): Int {
        return bufferPool.acquire()
    }
}
