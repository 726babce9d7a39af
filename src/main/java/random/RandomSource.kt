/*
 * Returns a fresh RandomGenerator from each newRandom call and ignores suppressed exceptions.
 */
package random

import exception.SuppressionHandler
import kotlin.random.Random
import generator.RandomGenerator

open class RandomSource : SuppressionHandler() {
    override fun newRandom(): Random = RandomGenerator()
}
