package app.timeunits

/**
 * Packed duration values: the magnitude shifted left by one bit, with the unit flag (0 for
 * nanoseconds, 1 for milliseconds) in bit 0. The packed Long is the duration itself.
 */
object Durations {
    fun encode(rawValue: Long): Long = rawValue
}
