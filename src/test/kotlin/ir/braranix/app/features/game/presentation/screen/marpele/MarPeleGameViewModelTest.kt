/*
 * Checks the snakes-and-ladders screen models. Offline, the bots roll after the human until the
 * turn comes back. Online, a roll onto a ladder foot lifts the piece and a roll onto a snake head
 * drops it. rollFrom sets up a fresh room with FixedRng, places the human's piece on a chosen
 * node, rolls once, and returns the settled UI state. Both board cases depend on the fixed roll
 * moving the piece exactly one node.
 */
package ir.braranix.app.features.game.presentation.screen.marpele

import ir.braranix.app.features.game.presentation.FakeRoom
import ir.braranix.app.features.game.presentation.FixedRng
import ir.braranix.app.features.game.presentation.disposeScreenModels
import ir.braranix.app.features.game.presentation.idle
import ir.braranix.app.features.game.presentation.screenModel
import ir.braranix.app.shared.engine.games.maropele.MaroPeleRuleSet
import ir.braranix.app.shared.rooms.RoomPlayerDto
import kotlinx.serialization.json.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MarPeleGameViewModelTest {
    @After
    fun tearDown() = disposeScreenModels()

    @Test
    fun offlineRollIsFollowedByTheBots() {
        val vm = screenModel { OfflineMarPeleGameViewModel() }
        vm.roll()
        // The loop runs at most 30 rounds of five idle seconds. Each round it checks whether the
        // bots have rolled and handed the turn back.
        var back = false
        repeat(30) {
            if (back) return@repeat
            idle(5_000)
            val ui = vm.uiState.value
            back = !ui.isBusy && ui.lastRollerId != vm.selfId && ui.gameState.turn.currentPlayerId == vm.selfId
            // If the turn is still the human's to roll, the test rolls again so the loop keeps
            // moving.
            if (!back && vm.canRoll()) vm.roll()
        }
        assertTrue(back)
        // The last bot in seat order rolled last, so every bot took its turn.
        assertEquals(vm.botIds.last(), vm.uiState.value.lastRollerId)
        // The human's piece has moved off n1, the node rollFrom also uses as the start.
        assertNotEquals("n1", vm.uiState.value.gameState.pieces.first { it.ownerId == vm.selfId }.nodeId)
    }

    @Test
    fun onlineLadderLiftsAndSnakeDrops() {
        // n2 is the foot of the ladder to n23; n19 is the head of the snake to n16.
        val ladder = rollFrom("n1")
        // pieceNodes shows where the piece is drawn, and after the ladder it is at the top, n23.
        assertEquals("n23", ladder.pieceNodes["piece-me"])
        assertTrue(ladder.jumpUp)
        // jumpId counts jumps, so 1 means this is the first and only one. jumperId names whose
        // piece jumped.
        assertEquals(1, ladder.jumpId)
        assertEquals("me", ladder.jumperId)

        val snake = rollFrom("n18")
        assertEquals("n16", snake.pieceNodes["piece-me"])
        assertFalse(snake.jumpUp)
        // The game state agrees with the drawn position after the snake, so the drop was applied
        // by the engine and not only animated.
        assertEquals("n16", snake.gameState.pieces.first { it.id == "piece-me" }.nodeId)
    }

    private fun rollFrom(node: String): MarPeleUiState {
        val rules = MaroPeleRuleSet()
        val setup = rules.setup(listOf("me", "op"), 1, JsonObject(emptyMap()), FixedRng(1))
        val start = setup.copy(pieces = setup.pieces.map { if (it.ownerId == "me") it.copy(nodeId = node) else it })
        // Passing FixedRng to the room makes the server-side roll repeat in every run.
        val room = FakeRoom(rules, start, FixedRng(1))
        val vm = screenModel {
            OnlineMarPeleGameViewModel("r1", "me", listOf(seat(0, "me"), seat(1, "op")), room.client("me"))
        }
        idle()
        vm.roll()
        // The longer idle covers the move and jump animations before the state is read.
        idle(10_000)
        return vm.uiState.value
    }

    /**
     * Builds a seat at position i whose id doubles as its name, with no fourth field, owner only
     * at position 0, and connected.
     */
    private fun seat(i: Int, id: String) = RoomPlayerDto(i, id, id, null, i == 0, true)
}
