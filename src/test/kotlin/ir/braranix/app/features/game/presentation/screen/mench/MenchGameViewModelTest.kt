/*
 * Checks the Mench (ludo) screen models. Offline, the human's roll is followed by every bot until
 * the human can roll again. Online, a roll that lands on an opponent sends that piece home. The
 * online test places one piece of each side on the track and lets a FakeRoom with FixedRng decide
 * the roll. It then reads the capture markers and node positions from the UI state.
 */
package ir.braranix.app.features.game.presentation.screen.mench

import ir.braranix.app.features.game.presentation.FakeRoom
import ir.braranix.app.features.game.presentation.FixedRng
import ir.braranix.app.features.game.presentation.disposeScreenModels
import ir.braranix.app.features.game.presentation.idle
import ir.braranix.app.features.game.presentation.screenModel
import ir.braranix.app.shared.engine.games.ludo.LudoRuleSet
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
class MenchGameViewModelTest {
    @After
    fun tearDown() = disposeScreenModels()

    @Test
    fun offlineRollIsFollowedByTheBotsUntilItIsYourTurnAgain() {
        // Builds the four-arm board variant.
        val vm = screenModel { OfflineMenchGameViewModel(arms = 4) }
        assertTrue(vm.canRoll())
        var botsPlayed = false
        // Up to 60 steps. Each step rolls, or picks the first movable piece when a choice is owed,
        // then idles five seconds. The loop stops once the bots have played.
        repeat(60) {
            if (botsPlayed) return@repeat
            when {
                vm.canRoll() -> vm.roll()
                vm.selectablePieces().isNotEmpty() -> vm.selectPiece(vm.selectablePieces().keys.first())
            }
            idle(5_000)
            val ui = vm.uiState.value
            // The bots have played when nothing is animating, it is the human's turn, and someone
            // other than the human rolled last.
            botsPlayed = !ui.isBusy && ui.gameState.turn.currentPlayerId == vm.selfId && ui.lastRollerId != vm.selfId
        }
        assertTrue(botsPlayed)
        // The last bot in seat order rolled last, so every bot had its turn.
        assertEquals(vm.botIds.last(), vm.uiState.value.lastRollerId)
        assertTrue(vm.canRoll())
    }

    @Test
    fun onlineRollLandingOnAnOpponentSendsItHome() {
        val rules = LudoRuleSet(4)
        val setup = rules.setup(listOf("me", "op"), 1, JsonObject(emptyMap()), FixedRng(1))
        val mine = setup.pieces.first { it.ownerId == "me" }
        val theirs = setup.pieces.first { it.ownerId == "op" }
        val start = setup.copy(pieces = setup.pieces.map {
            when (it.id) {
                // Moving from t10 onto the opponent at t13 needs exactly three steps, so the
                // room's fixed roll has to give that move.
                mine.id -> it.copy(nodeId = "t10")
                theirs.id -> it.copy(nodeId = "t13")
                else -> it
            }
        })
        // The room's FixedRng decides the server roll, and setup's FixedRng(1) only builds the
        // board.
        val room = FakeRoom(rules, start, FixedRng(3))
        val vm = screenModel {
            OnlineMenchGameViewModel(4, "r1", "me", listOf(seat(0, "me"), seat(1, "op")), room.client("me"))
        }
        idle()
        assertTrue(vm.canRoll())

        vm.roll()
        idle(10_000)

        val ui = vm.uiState.value
        // captureId counts captures, so 1 marks this as the first. capturedOwnerIds names whose
        // pieces were sent home.
        assertEquals(1, ui.captureId)
        assertEquals(setOf("op"), ui.capturedOwnerIds)
        assertEquals("t13", ui.pieceNodes[mine.id])
        // theirs still holds the setup node, because it was read before the copy. Equality
        // therefore means the captured piece is back where setup put it.
        assertEquals(theirs.nodeId, ui.pieceNodes[theirs.id])
        // The capture does not keep the turn, so it passes to op.
        assertEquals("op", ui.gameState.turn.currentPlayerId)
        assertFalse(ui.isBusy)
    }

    private fun seat(i: Int, id: String) = RoomPlayerDto(i, id, id, null, i == 0, true)
}
