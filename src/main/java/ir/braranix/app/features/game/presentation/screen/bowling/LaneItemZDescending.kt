/*
 * Orders lane items largest z first, matching the descending-z draw order.
 */
package ir.braranix.app.features.game.presentation.screen.bowling

import kotlin.comparisons.compareValues

class LaneItemZDescending : Comparator<LaneItem> {
    /**
     * Swapping b and a reverses ascending order, so z 5 sorts before z 2.
     */
    override fun compare(a: LaneItem, b: LaneItem) = compareValues(b.z, a.z)
}
