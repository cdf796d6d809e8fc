/*
 * Checks that SeededRng makes setup deterministic, comparing whole dealt states by equality, and
 * that nextInt excludes its upper bound: 600 draws of nextInt(1, 7) cover exactly 1 to 6.
 */
package ir.braranix.app.shared.engine.rng

import ir.braranix.app.shared.engine.NO_CONFIG
import ir.braranix.app.shared.engine.games.explodingkittens.ExplodingKittensRuleSet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class SeededRngTest {
    private val rules = ExplodingKittensRuleSet()
    private fun deal(seed: Long) = rules.setup(listOf("a", "b", "c"), 1, NO_CONFIG, SeededRng(seed))

    @Test
    fun aSeedReplaysTheSameMatchAndAnotherSeedDealsAnother() {
        assertEquals(deal(42), deal(42))
        assertNotEquals(deal(42), deal(43))
    }

    @Test
    fun diceRollFromOneToSixWithTheUpperBoundExcluded() {
        val rng = SeededRng(1)
        val faces = List(600) { rng.nextInt(1, 7) }.toSet()
        assertEquals((1..6).toSet(), faces)
    }
}
