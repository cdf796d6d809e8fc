/*
 * Implements Rng by passing every call to one seeded Random, so all draws share and advance the
 * same state. A replay matches only when the same calls come in the same order.
 */
package ir.braranix.app.shared.engine.rng

import kotlin.random.Random

/**
 * [Rng] over Kotlin's seeded [Random]: the same seed gives the same sequence on every
 * platform, so a match replays identically from its seed.
 */
class SeededRng(seed: Long) : Rng {
    private val random = Random(seed)

    override fun nextInt(bound: Int): Int = random.nextInt(bound)

    override fun nextInt(from: Int, until: Int): Int = random.nextInt(from, until)

    override fun nextDouble(): Double = random.nextDouble()

    override fun nextLong(): Long = random.nextLong()

    override fun <T> shuffled(items: List<T>): List<T> = items.shuffled(random)

    /**
     * Throws NoSuchElementException on an empty list.
     */
    override fun <T> pick(items: List<T>): T = items.random(random)
}
