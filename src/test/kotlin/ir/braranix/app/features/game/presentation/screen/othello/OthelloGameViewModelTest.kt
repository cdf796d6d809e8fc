/*
 * Checks the Othello screen models. Offline, the bot answers the human's move. Online, a move that
 * leaves the opponent with no legal move is shown as their pass, and the turn stays with the
 * mover. The online board is built by hand with two rows of self, opponent and an empty square, so
 * the hints and the pass are known in advance. The test then removes the opponent from the room to
 * end the game.
 */
package ir.braranix.app.features.game.presentation.screen.othello

import ir.braranix.app.features.game.presentation.FakeRoom
import ir.braranix.app.features.game.presentation.FixedRng
import ir.braranix.app.features.game.presentation.disposeScreenModels
import ir.braranix.app.features.game.presentation.idle
import ir.braranix.app.features.game.presentation.screenModel
import ir.braranix.app.shared.engine.games.othello.OthelloLogic
import ir.braranix.app.shared.engine.games.othello.OthelloRuleSet
import ir.braranix.app.shared.engine.state.PieceState
import ir.braranix.app.shared.engine.state.TurnState
import ir.braranix.app.shared.rooms.RoomPlayerDto
import kotlinx.serialization.json.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OthelloGameViewModelTest {
    @After
    fun tearDown() = disposeScreenModels()

    @Test
    fun offlineMoveIsAnsweredByTheBot() {
        val vm = screenModel { OfflineOthelloGameViewModel() }
        // The human opens with the first hinted square, so the move is always legal.
        val (r, c) = vm.uiState.value.hints.first()

        vm.place(r, c)
        // The turn passes to the bot as soon as place returns, before idle lets it answer.
        assertEquals(vm.botId, vm.uiState.value.gameState.turn.currentPlayerId)
        idle(1_000)

        val ui = vm.uiState.value
        assertEquals(vm.selfId, ui.gameState.turn.currentPlayerId)
        // Flips only change owners, so the piece count grows by one for each placement: one by the
        // human and one by the bot.
        assertEquals(6, ui.gameState.pieces.size)
        assertTrue(ui.hints.isNotEmpty())
        assertFalse(ui.finished)
    }

    @Test
    fun onlineMoveThatLeavesTheOpponentWithoutMovesShowsTheirPass() {
        val rules = OthelloRuleSet()
        // Row 0 and row 7 each hold "self, opponent, empty": after self takes row 0 the opponent
        // has no move, while self can still take row 7.
        val board = listOf(Triple(0, 0, "me"), Triple(0, 1, "op"), Triple(7, 0, "me"), Triple(7, 1, "op"))
        val start = rules.setup(listOf("me", "op"), 1, JsonObject(emptyMap()), FixedRng(1))
            .copy(pieces = board.map { (r, c, o) -> PieceState("d$r$c", o, OthelloLogic.nodeId(r, c)) }, turn = TurnState("me", 9))
        val room = FakeRoom(rules, start)
        val vm = screenModel { OnlineOthelloGameViewModel("r1", "me", seats("me", "op"), room.client("me")) }
        idle()
        assertTrue(vm.uiState.value.connected)
        // Both rows offer one capture at column 2, which gives these two hints.
        assertEquals(setOf(0 to 2, 7 to 2), vm.uiState.value.hints)

        vm.place(0, 2)
        idle()

        val ui = vm.uiState.value
        assertEquals("op", ui.passedPlayerId)
        // passId counts passes, so 1 marks the first. passedIds lists who has passed.
        assertEquals(1, ui.passId)
        assertEquals(listOf("op"), vm.passedIds())
        assertEquals(0 to 2, ui.lastMove)
        assertEquals("me", ui.gameState.turn.currentPlayerId)
        // Row 0 is used up, so only row 7 is left as a hint.
        assertEquals(setOf(7 to 2), ui.hints)

        // The opponent leaving ends the game for the one who stays.
        room.removePlayer("op")
        // removePlayer acts on the room directly, not through the opponent's client.
        idle()
        assertTrue(vm.uiState.value.finished)
    }

    /**
     * Builds seats in the given order, with each id doubling as its name, owner only at position
     * 0, and all connected.
     */
    private fun seats(vararg ids: String) =
        ids.mapIndexed { i, id -> RoomPlayerDto(i, id, id, null, i == 0, true) }
}
