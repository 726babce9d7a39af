/*
 * Least-recently-used map that counts entries against a limit and calls onEntryEvicted for each
 * value it drops. Every mutation holds a ReentrantLock. put adds the entry, then trimTo removes
 * entries from the head of the access-ordered map until the count fits.
 */
package cache

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

open class SizedLruCache<T, Y>(private val maxSize: Long) {
    // Access-ordered, so iteration starts at the least recently used entry
    val map: MutableMap<T, Y> = LinkedHashMap(100, 0.75f, true)
    private val lock = ReentrantLock()
    private var limit: Long = maxSize

    private var _size: Long = 0
    val size: Long
        @Synchronized get() = _size

    private fun trimToLimit() =
        trimTo(limit)

    fun clear() =
        trimTo(0L)

    operator fun get(key: T): Y? {
        return lock.withLock { map[key] }
    }

    @Synchronized
    fun getMaxSize() =
        limit

    protected open fun onEntryEvicted(key: T, value: Y?) {
    }

    fun put(key: T, value: Y): Y? =
        lock.withLock {
            val size = sizeOf(value)

            when {
                // With sizeOf fixed at 1, this branch runs only when maxSize is 1 or less, and the
                // value is handed to onEntryEvicted without being stored.
                size >= getMaxSize() -> {
                    onEntryEvicted(key, value)
                    null
                }

                else -> {
                    if (value != null) _size += size
                    val previous = map.put(key, value)
                    if (previous != null) {
                        _size -= sizeOf(previous)
                        // Replacing a key with an equal value skips the hook, so the value now in
                        // the map is not passed to onEntryEvicted.
                        if (previous != value) onEntryEvicted(key, previous)
                    }
                    // For example, at 250 entries with a limit of 250, a new key makes 251, and
                    // trimTo drops the least recently used entry.
                    trimToLimit()
                    previous
                }
            }
        }

    fun remove(key: T): Y? {
        lock.lock()
        var value: Y? = null
        try {
            value = map.remove(key)
            if (value != null) {
                _size -= sizeOf(value)
            }
        } finally {
            lock.unlock()
        }
        return value
    }

    fun removeByType(c: Class<out T>?) {
        if (c == null) clear() else {
            lock.lock()
            try {
                // Matches are copied first because removing entries while iterating map.entries
                // would break that iteration.
                val keys = mutableMapOf<T, Y>()
                map.entries.forEach { entry ->
                    if (c.isInstance(entry.key)) {
                        keys[entry.key] = entry.value
                    }
                }
                keys.entries.forEach { entry ->
                    remove(entry.key)
                    // remove does not call onEntryEvicted, so it is called here.
                    onEntryEvicted(entry.key, entry.value)
                }
            } finally {
                lock.unlock()
            }
        }
    }

    fun trimTo(targetSize: Long) {
        lock.lock()
        try {
            while (size > targetSize) {
                val iterator = map.entries.iterator()
                // The first entry is the least recently used one. The loop stops once size is at
                // most targetSize, so clear empties the whole map.
                val (key, value) = iterator.next()
                _size -= sizeOf(value)
                iterator.remove()
                onEntryEvicted(key, value)
            }
        } finally {
            lock.unlock()
        }
    }

    // Every entry counts as one unit
    protected fun sizeOf(value: Y?): Int {
        return 1
    }
}
