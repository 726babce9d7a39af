package com.criteo.publisher.d0

import java.util.concurrent.ConcurrentMap

/**
 * Under contention defaultValue may run more than once; only the first stored value is returned.
 */
fun <K, V> ConcurrentMap<K, V>.getOrCompute(key: K, defaultValue: () -> V): V {
  // Keeps the value of a concurrent writer if one was stored first
  return get(key) ?: defaultValue().let { putIfAbsent(key, it) ?: it }
}
