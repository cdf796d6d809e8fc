/*
 * Drives the soccer view models through whole turns, first offline against the bot and then online
 * between two seats sharing one room. Each view model comes from screenModel and is released in
 * tearDown. After an action, idle or playUntil runs the queued work so that uiState can be read.
 * The offline case shoots once and waits until the turn has gone to the bot and come back. The
 * online case sets up both seats, shows that the host's goal count wins and each side sees its own
 * team first, checks that one shot is seen the same way by both, and ends with one player leaving.
 */
package ir.braranix.app.features.game.presentation.screen.soccer

import ir.braranix.app.features.game.presentation.FakeRoom
import ir.braranix.app.features.game.presentation.disposeScreenModels
import ir.braranix.app.features.game.presentation.idle
import ir.braranix.app.features.game.presentation.playUntil
import ir.braranix.app.features.game.presentation.screenModel
import ir.braranix.app.shared.engine.games.soccer.SoccerRuleSet
import ir.braranix.app.shared.engine.rng.SeededRng
import ir.braranix.app.shared.rooms.RoomPlayerDto
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class SoccerGameViewModelTest {
    @After
    fun tearDown() = disposeScreenModels()

    @Test
    fun offlineSetupThenAShotHandsTheTurnToTheBotWhichPlaysItBack() {
        // The fixed Random seed keeps the bot's choices repeatable from run to run, so the
        // playUntil condition is reached the same way each time.
        val vm = screenModel { OfflineSoccerViewModel(Random(5)) }
        assertEquals(SoccerPhase.Setup, vm.uiState.value.phase)
        vm.start(SoccerSetup(teams = listOf("br", "ir"), goals = 5)); idle()
        val kickoff = vm.uiState.value
        assertEquals(SoccerPhase.Aiming, kickoff.phase)
        assertEquals("br", kickoff.teams[0])
        // Only the player's own team is taken from the setup; the second team is filled in by the
        // view model and must differ from it.
        assertNotEquals("br", kickoff.teams[1])
        assertEquals(5, kickoff.goalsToWin)
        assertEquals(0, kickoff.turn)
        assertTrue(kickoff.turnStartedAt > 0)

        vm.shoot(0, 0.1f, 0.9f)
        var botTurn = false
        // botTurn latches once turn 1 has been seen. Without it, the condition could be met by the
        // player's own turn 0 before the shot is resolved. With it, the loop ends only after a
        // full player→bot→player round.
        playUntil(60_000) {
            if (vm.uiState.value.turn == 1) botTurn = true
            botTurn && vm.uiState.value.turn == 0 && vm.uiState.value.phase == SoccerPhase.Aiming
        }
        // The bodies differ from the kickoff layout, which shows that the shot and the bot's reply
        // moved pieces on the field.
        assertNotEquals(kickoff.bodies, vm.uiState.value.bodies)
    }

    @Test
    fun onlineBothPlayersSetUpThenSeeTheSameShotAndLeavingEndsTheMatch() {
        val seats = listOf(
            RoomPlayerDto(0, "a", "Ali", "1", isOwner = true, isConnected = true),
            RoomPlayerDto(1, "b", "Bita", "2", isOwner = false, isConnected = true),
        )
        // Both clients share one FakeRoom whose starting state comes from SoccerRuleSet.setup with
        // SeededRng(1), so a and b begin from the same state.
        val room = FakeRoom(SoccerRuleSet(), SoccerRuleSet().setup(listOf("a", "b"), 1, JsonObject(emptyMap()), SeededRng(1)))
        val a = screenModel { OnlineSoccerViewModel("r1", "a", seats, room.client("a")) }
        val b = screenModel { OnlineSoccerViewModel("r1", "b", seats, room.client("b")) }
        idle()
        // Seat a owns the room, so it is the host; pending stays true until both seats have sent
        // their setup.
        assertTrue(a.uiState.value.pending && a.uiState.value.isHost)
        assertFalse(b.uiState.value.isHost)

        a.start(SoccerSetup(teams = listOf("ir", "br"), goals = 5)); idle()
        assertTrue(b.uiState.value.oppReady)
        // b asks for 3 goals after a asked for 5; the assertions below show that only the host's 5
        // is used.
        b.start(SoccerSetup(teams = listOf("br", "ir"), goals = 3)); idle()
        assertEquals(SoccerPhase.Aiming, a.uiState.value.phase)
        // The host's goal count rules; each side sees its own team first.
        assertEquals(5, b.uiState.value.goalsToWin)
        assertEquals(listOf("br", "ir"), b.uiState.value.teams)
        // flip is true for seat b, whose own team "br" is listed first even though it is seat 1.
        assertTrue(b.uiState.value.flip)

        a.shoot(0, 0.1f, 0.9f)
        // Turn is counted from each viewer's side: when a sees turn 1, b sees turn 0 at the same
        // moment.
        playUntil(60_000) { a.uiState.value.turn == 1 && a.uiState.value.phase == SoccerPhase.Aiming && b.uiState.value.turn == 0 }
        assertEquals(a.uiState.value.bodies, b.uiState.value.bodies)
        // Goals are likewise per viewer, so b's pair is a's pair reversed.
        assertEquals(a.uiState.value.goals, b.uiState.value.goals.reversed())

        // leave suspends, so it runs under runBlocking. After b leaves, a sees winner 0, which is
        // itself from its own side.
        runBlocking { b.leave() }; idle()
        assertEquals(0, a.uiState.value.winner)
    }
}
