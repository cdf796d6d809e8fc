/*
 * Checks the RazJangal screen models. Offline, the human rolls and spends each die on a path, then
 * the bot plays and hands the turn back. Online, two models share a FakeRoom, and the test checks
 * shared dice, commands limited to the player on turn, and leaving. It also checks that a private
 * TreeVisited event is revealed only to its owner, by handing each model its own projection
 * directly.
 */
package ir.braranix.app.features.game.presentation.screen.razjangal

import ir.braranix.app.core.realtime.GameServerMessage
import ir.braranix.app.features.game.presentation.FakeRoom
import ir.braranix.app.features.game.presentation.disposeScreenModels
import ir.braranix.app.features.game.presentation.idle
import ir.braranix.app.features.game.presentation.screenModel
import ir.braranix.app.shared.engine.event.GameEvent
import ir.braranix.app.shared.engine.event.Visibility
import ir.braranix.app.shared.engine.event.project
import ir.braranix.app.shared.engine.games.razjangal.RazJangalRuleSet
import ir.braranix.app.shared.engine.rng.SeededRng
import ir.braranix.app.shared.engine.ruleset.Command
import ir.braranix.app.shared.game.SequencedEventPayload
import ir.braranix.app.shared.rooms.RoomPlayerDto
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RazJangalGameViewModelTest {
    @After
    fun tearDown() = disposeScreenModels()

    private val seats = listOf(
        RoomPlayerDto(0, "a", "Ali", "1", isOwner = true, isConnected = true),
        RoomPlayerDto(1, "b", "Bita", "2", isOwner = false, isConnected = true),
    )

    /**
     * Each call builds a fresh room from a seeded setup, so the tests share no state.
     */
    private fun room() = FakeRoom(
        RazJangalRuleSet(),
        RazJangalRuleSet().setup(listOf("a", "b"), 1, JsonObject(emptyMap()), SeededRng(3)),
    )

    @Test
    fun offlineRollAndMovePlayThroughTheEngineThenTheBotHandsTheTurnBack() {
        val vm = screenModel { OfflineRazJangalGameViewModel(botCount = 1) }
        // The human's start node is taken before moving, so the test can prove the piece left it.
        val start = vm.uiState.value.gameState!!.pieces.single { it.ownerId == vm.selfUserId }.nodeId

        // At the start of the turn the only legal command is the roll. Three idle seconds let the
        // dice settle.
        vm.onCommand(vm.legalCommands().single().command); idle(3_000)
        // diceRollId counts rolls, so 1 is this roll.
        assertEquals(1, vm.uiState.value.diceRollId)
        // Each die is spent on its own path; the piece leaves the start on the first one.
        vm.onCommand(vm.pendingMoveOptions(vm.uiState.value.gameState!!).first().first); idle(3_000)
        // The first path option moved the piece off its start node.
        assertNotEquals(start, vm.uiState.value.gameState!!.pieces.single { it.ownerId == vm.selfUserId }.nodeId)
        // Spending the other die ends the turn; the bot rolls and moves until the turn is back.
        while (vm.uiState.value.currentPlayerId == vm.selfUserId) {
            // The loop stops when no path is pending. Otherwise each remaining option is spent
            // until the turn leaves the human.
            val path = vm.pendingMoveOptions(vm.uiState.value.gameState!!).firstOrNull()?.first ?: break
            vm.onCommand(path); idle(3_000)
        }
        // The long idle gives the bot time to roll and move through its whole turn.
        idle(30_000)

        val ui = vm.uiState.value
        assertEquals(vm.selfUserId, ui.currentPlayerId)
        // At least two rolls means the human's roll plus at least one bot roll.
        assertTrue(ui.diceRollId >= 2)
        // Back on the human's turn, the roll is again the only legal command.
        assertEquals(listOf(Command.Roll), vm.legalCommands().map { it.command })
    }

    @Test
    fun onlineRollIsSeenByTheOtherPlayerAndLeavingEndsTheGameForThem() {
        val room = room()
        // The online model carries no Online prefix. Each one gets its own client on the shared
        // room.
        val a = screenModel { RazJangalGameViewModel("r1", "a", seats, room.client("a")) }
        val b = screenModel { RazJangalGameViewModel("r1", "b", seats, room.client("b")) }
        idle()
        // b has received the game state from the room before any command is sent.
        assertNotNull(b.uiState.value.gameState)
        // Only the player on turn is offered the roll.
        assertEquals(emptyList<Any>(), b.legalCommands())

        // a is on turn, so a's roll goes through the room to b.
        a.onCommand(Command.Roll); idle(3_000)
        assertEquals(1, b.uiState.value.diceRollId)
        // b shows the same dice as a, taken from the event and not rolled again.
        assertEquals(a.uiState.value.diceValues, b.uiState.value.diceValues)
        // Once the dice are rolled, a is offered only path choices.
        assertTrue(a.legalCommands().all { it.command is Command.ChoosePath })

        // runBlocking is written out in full because it is not imported in this file. leave
        // suspends.
        kotlinx.coroutines.runBlocking { a.leave() }; idle(1_000)
        // The player left at the table is named the winner.
        assertEquals("b", b.uiState.value.winnerId)
    }

    @Test
    fun aTreeVisitIsRevealedOnlyToThePlayerWhoStoodOnIt() {
        val room = room()
        val a = screenModel { RazJangalGameViewModel("r1", "a", seats, room.client("a")) }
        val b = screenModel { RazJangalGameViewModel("r1", "b", seats, room.client("b")) }
        idle()
        // The event is private to a and carries the tree node and the treasure ids.
        val visit = GameEvent.Custom(
            "TreeVisited",
            JsonObject(mapOf("treeNodeId" to JsonPrimitive("n12"), "treasureId" to JsonPrimitive("treasure-4"))),
            visibility = Visibility.Private(setOf("a")),
        )
        // The server sends each viewer its own projection of the event.
        kotlinx.coroutines.runBlocking {
            // Messages go into handle directly, bypassing the room, so each model sees only its
            // own projection.
            a.handle(GameServerMessage.Events(listOf(SequencedEventPayload(100, visit.project("a")))))
            b.handle(GameServerMessage.Events(listOf(SequencedEventPayload(100, visit.project("b")))))
        }
        idle(1_000)

        assertEquals(RevealedTreasure("n12", "treasure-4"), a.uiState.value.revealedTreasure)
        // b's projection does not expose the treasure, so b reveals nothing.
        assertNull(b.uiState.value.revealedTreasure)
        // Dismissing clears the reveal in a's state.
        a.dismissRevealedTreasure()
        assertNull(a.uiState.value.revealedTreasure)
    }
}
