/*
 * Packs a count with a low-bit tag and hands it to Durations.encode, or scales milliseconds to
 * nanoseconds without encoding.
 */
package app.timeunits

object DurationEncoder {
    fun durationOf(value: Long, unit: Int): Long {
        return encodeRaw(value, unit)
    }

    fun durationFromMillis(millis: Long): Long {
        return millisToNanos(millis)
    }

    fun durationOfFlagged(value: Long): Long {
        return encodeFlagged(value)
    }

    private fun encodeRaw(value: Long, unit: Int): Long {
        // Example: value 5 with unit 1 gives (5 shl 1) + 1 = 11.
        return Durations.encode((value shl 1) + unit)
    }

    private fun encodeFlagged(durationMs: Long): Long {
        return Durations.encode((durationMs shl 1) + 1)
    }

    private fun millisToNanos(millis: Long): Long {
        return millis * 1_000_000L
    }
}
