/*
 * Sorts card names by the rank handOrder assigns each, lowest first; equal ranks compare as 0.
 */
package ir.braranix.app.features.game.presentation.screen.explodingkittens

import kotlin.comparisons.compareValues

private class ExplodingKittensHandOrderComparator : Comparator<String> {
    @Override
    override fun compare(a: String, b: String): Int {
        return compareValues(handOrder(a), handOrder(b))
    }
}
