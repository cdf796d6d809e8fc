/*
 * Checks how events and states are projected for a viewer. An event private to player a comes back
 * unchanged for a. Other viewers, including a null viewer, see card and content refs as null and
 * item ids as hidden. Public events come back equal for anyone. A state projected for a player
 * turns each draw-pile entry into hidden while keeping the pile size, and leaves discards as they
 * are.
 */
package ir.braranix.app.shared.engine.event

import ir.braranix.app.shared.engine.state.DeckState
import ir.braranix.app.shared.engine.state.GameState
import ir.braranix.app.shared.engine.state.TurnState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ProjectionTest {
    private val mine = Visibility.Private(setOf("a"))

    @Test
    fun privateCardsAndContentAreBlankedForOthersOnly() {
        val drawn = GameEvent.CardDrawn("a", "deck", "gold", mine)
        assertEquals(drawn, drawn.project("a"))
        assertNull((drawn.project("b") as GameEvent.CardDrawn).cardRef)
        assertNull((GameEvent.ContentRevealed("a", "map", mine).project(null) as GameEvent.ContentRevealed).contentRef)
        assertEquals("hidden", (GameEvent.ItemGained("a", "shield", mine).project("b") as GameEvent.ItemGained).itemId)
        val public = GameEvent.DiceRolled("a", listOf(3))
        assertEquals(public, public.project("b"))
    }

    @Test
    fun aStateViewHidesTheDrawPileButKeepsTheDiscards() {
        val state = GameState(
            players = emptyList(), pieces = emptyList(), turn = TurnState("a", 1),
            decks = mapOf("d" to DeckState("d", listOf("x", "y"), listOf("z"))),
            rulesVersion = 1, boardVersion = 1,
        )
        assertEquals(DeckState("d", listOf("hidden", "hidden"), listOf("z")), state.projectFor("a").decks["d"])
    }
}
