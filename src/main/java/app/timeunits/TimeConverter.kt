/*
 * Converts counts between TimeUnits, truncating toward zero and clamping overflow at Long limits.
 */
package app.timeunits

import java.util.concurrent.TimeUnit

object TimeConverter {
    fun convert(value: Long, sourceUnit: TimeUnit, targetUnit: TimeUnit): Long {
        return targetUnit.convert(value, sourceUnit)
    }
}
