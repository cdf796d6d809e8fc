/*
 * Checks the dots-and-boxes screen models. Offline, the bot answers the human's edge and hands the
 * turn back. Online, an edge that closes a box keeps the turn and adds to the score, while an edge
 * that closes nothing passes the turn. The online test builds its starting board by replacing the
 * setup's pieces with three sides of one box already drawn. Edges are then played against a
 * FakeRoom with idle between steps.
 */
package ir.braranix.app.features.game.presentation.screen.dotsandboxes

import ir.braranix.app.features.game.presentation.FakeRoom
import ir.braranix.app.features.game.presentation.FixedRng
import ir.braranix.app.features.game.presentation.disposeScreenModels
import ir.braranix.app.features.game.presentation.idle
import ir.braranix.app.features.game.presentation.screenModel
import ir.braranix.app.shared.engine.games.dotsandboxes.DotsAndBoxesRuleSet
import ir.braranix.app.shared.engine.state.PieceState
import ir.braranix.app.shared.rooms.RoomPlayerDto
import kotlinx.serialization.json.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DotsAndBoxesGameViewModelTest {
    @After
    fun tearDown() = disposeScreenModels()

    @Test
    fun offlineEdgeIsAnsweredByTheBot() {
        val vm = screenModel { OfflineDotsAndBoxesGameViewModel() }
        vm.draw("h0_0")
        // The turn moves to the bot as soon as draw returns, before idle lets the bot move.
        assertEquals(vm.botId, vm.uiState.value.gameState.turn.currentPlayerId)
        idle(1_000)

        val ui = vm.uiState.value
        assertEquals(vm.selfId, ui.gameState.turn.currentPlayerId)
        // Two pieces means exactly the human's edge and the bot's answer.
        assertEquals(2, ui.gameState.pieces.size)
        // lastEdge now points at the bot's edge, and its piece is owned by the bot alone.
        assertEquals(listOf(vm.botId), ui.gameState.pieces.filter { it.nodeId == ui.lastEdge }.map { it.ownerId })
    }

    @Test
    fun onlineClosingABoxKeepsTheTurnAndCountsTheBox() {
        val rules = DotsAndBoxesRuleSet()
        // The three sides are already drawn, so v0_1 is the fourth side and closes the box for me.
        // The owners alternate op, me, op.
        val sides = listOf("h0_0" to "op", "v0_0" to "me", "h1_0" to "op")
        // Each edge becomes a piece with the id "e_" plus the edge, on the node named by the edge;
        // for example h0_0 becomes e_h0_0.
        val start = rules.setup(listOf("me", "op"), 1, JsonObject(emptyMap()), FixedRng(1))
            .copy(pieces = sides.map { (e, o) -> PieceState("e_$e", o, e) })
        val room = FakeRoom(rules, start)
        val vm = screenModel {
            OnlineDotsAndBoxesGameViewModel("r1", "me", listOf(seat(0, "me"), seat(1, "op")), room.client("me"))
        }
        idle()

        vm.draw("v0_1")
        idle()

        val ui = vm.uiState.value
        assertEquals("me", ui.gameState.turn.currentPlayerId)
        assertEquals("v0_1", ui.lastEdge)
        // One closed box gives me a score of 1 and op none.
        assertEquals(1, vm.score("me"))
        assertEquals(0, vm.score("op"))

        // An edge that closes nothing hands the turn over.
        vm.draw("h6_5")
        idle()
        // The box count for me is unchanged by the edge that closed nothing.
        assertEquals("op", vm.uiState.value.gameState.turn.currentPlayerId)
        assertEquals(1, vm.score("me"))
    }

    /**
     * Builds a seat at position i whose id doubles as its name, with no fourth field, owner only
     * at position 0, and connected.
     */
    private fun seat(i: Int, id: String) = RoomPlayerDto(i, id, id, null, i == 0, true)
}
