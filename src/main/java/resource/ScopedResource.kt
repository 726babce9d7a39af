/*
 * Creating a ReleaseOnce handle calls acquire, and its release forwards to the outer release at
 * most once, guarded by an atomic flag.
 */
package resource

import java.util.concurrent.atomic.AtomicBoolean

abstract class ScopedResource {
    inner class ReleaseOnce {
        private val released = AtomicBoolean(false)

        init {
            acquire()
        }

        fun release() {
            if (released.compareAndSet(false, true)) this@ScopedResource.release()
        }
    }

    protected abstract fun acquire()
    protected abstract fun release()

    fun use(resourceHandler: (ReleaseOnce) -> Unit) {
        val resource = ReleaseOnce()
        try {
            resourceHandler(resource)
        } catch (t: Throwable) {
            // Release happens here only when the handler throws; on a normal return the handler
            // must call release itself.
            resource.release()
            throw t
        }
    }
}
