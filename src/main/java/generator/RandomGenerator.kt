package generator

import java.util.concurrent.ThreadLocalRandom
import kotlin.random.Random

/**
 * A Kotlin Random that draws from the calling thread's ThreadLocalRandom.
 */
class RandomGenerator : Random() {
    override fun nextBits(bitCount: Int): Int {
        // The top bitCount bits of a random int; a shift by 32 would be taken as 0 on the JVM.
        return if (bitCount == 0) 0 else ThreadLocalRandom.current().nextInt() ushr (32 - bitCount)
    }
}
