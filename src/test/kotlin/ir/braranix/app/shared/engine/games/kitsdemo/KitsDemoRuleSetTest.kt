/*
 * Plays a full three-player KitsDemo race with the default playOut driver and checks that the
 * top-ranked player's piece stands on one of the board's end nodes and that the last event
 * announces the same ranking.
 */
package ir.braranix.app.shared.engine.games.kitsdemo

import ir.braranix.app.shared.engine.NO_CONFIG
import ir.braranix.app.shared.engine.event.GameEvent
import ir.braranix.app.shared.engine.playOut
import ir.braranix.app.shared.engine.rng.SeededRng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class KitsDemoRuleSetTest {
    @Test
    fun theRaceEndsWhenAPieceReachesTheEnd() {
        val rules = KitsDemoRuleSet()
        val rng = SeededRng(17)
        val played = rules.playOut(rules.setup(listOf("a", "b", "c"), 1, NO_CONFIG, rng), rng)
        val winner = rules.ranking(played.state).first()
        assertTrue(played.state.pieces.first { it.ownerId == winner }.nodeId in KitsDemoBoard.logic.endNodes)
        assertEquals(GameEvent.GameFinished(rules.ranking(played.state)), played.events.last())
    }
}
