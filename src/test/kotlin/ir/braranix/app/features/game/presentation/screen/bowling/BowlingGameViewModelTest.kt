/*
 * Checks that a bowling roll is scored the way simulateRoll says, both offline against a seeded
 * bot and online between two models sharing a FakeRoom. The roll is built once from a speed and
 * sent through the rule set's encode and decode, so the engine reads back exactly this value. The
 * online test also checks that one player leaving hands the game to the other. The longer
 * playUntil bound covers the whole roll before any assertion runs.
 */
package ir.braranix.app.features.game.presentation.screen.bowling

import ir.braranix.app.features.game.presentation.FakeRoom
import ir.braranix.app.features.game.presentation.disposeScreenModels
import ir.braranix.app.features.game.presentation.idle
import ir.braranix.app.features.game.presentation.playUntil
import ir.braranix.app.features.game.presentation.screenModel
import ir.braranix.app.shared.engine.games.bowling.BowlingRuleSet
import ir.braranix.app.shared.engine.games.bowling.BowlingScoring
import ir.braranix.app.shared.engine.games.bowling.pinsInMask
import ir.braranix.app.shared.engine.games.bowling.rollFromSpeed
import ir.braranix.app.shared.engine.games.bowling.simulateRoll
import ir.braranix.app.shared.engine.rng.SeededRng
import ir.braranix.app.shared.rooms.RoomPlayerDto
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class BowlingGameViewModelTest {
    @After
    fun tearDown() = disposeScreenModels()

    /** The roll as the engine reads it back from the command. */
    private val roll = BowlingRuleSet.decode(BowlingRuleSet.encode(rollFromSpeed(5f, 0.05f, 0.1f)).optionId)!!

    @Test
    fun offlineRollIsScoredAsTheEngineSimulatesIt() {
        val vm = screenModel { OfflineBowlingViewModel(Random(4)) }
        vm.roll(roll)
        // The wait ends as soon as seat 0 has any roll recorded, whatever the turn is by then.
        playUntil(40_000) { vm.uiState.value.rolls[0].isNotEmpty() }

        // The knocked-pin mask is turned into a pin count. If it gives 7, for example, the
        // recorded rolls must be [7] and the score must be BowlingScoring.total([7]).
        val knocked = simulateRoll(roll).knockedMask.pinsInMask()
        assertEquals(listOf(knocked), vm.uiState.value.rolls[0])
        assertEquals(BowlingScoring.total(listOf(knocked)), vm.uiState.value.scores[0])
        // A strike hands the frame to the bot; otherwise the second ball of the frame is ours.
        assertEquals(if (knocked == 10) 1 else 0, vm.uiState.value.turn)
    }

    @Test
    fun onlineRollLandsTheSameForBothPlayersAndLeavingEndsTheGame() {
        val seats = listOf(
            RoomPlayerDto(0, "a", "Ali", "1", isOwner = true, isConnected = true),
            RoomPlayerDto(1, "b", "Bita", "2", isOwner = false, isConnected = true),
        )
        val room = FakeRoom(BowlingRuleSet(), BowlingRuleSet().setup(listOf("a", "b"), 1, JsonObject(emptyMap()), SeededRng(1)))
        val a = screenModel { OnlineBowlingViewModel("r1", "a", seats, room.client("a")) }
        val b = screenModel { OnlineBowlingViewModel("r1", "b", seats, room.client("b")) }
        idle()
        // Both clients must report connected before the roll, otherwise a's command could go out
        // before b is listening for the event.
        assertTrue(a.uiState.value.connected && b.uiState.value.connected)

        a.roll(roll)
        // The wait needs both views, so the assertions compare settled states and not one model
        // mid-animation.
        playUntil(40_000) { b.uiState.value.rolls[1].isNotEmpty() && a.uiState.value.rolls[0].isNotEmpty() }
        // Seats are indexed from each viewer's side: a's own rolls at index 0 appear at index 1 in
        // b's state.
        assertEquals(a.uiState.value.rolls[0], b.uiState.value.rolls[1])
        assertEquals(a.uiState.value.scores[0], b.uiState.value.scores[1])

        // leave suspends, so it runs under runBlocking. The room then has to end the game for the
        // player who stayed.
        runBlocking { b.leave() }
        playUntil(40_000) { a.uiState.value.winner != null }
        // Winner 0 is index 0 in a's own state, which is a itself.
        assertEquals(0, a.uiState.value.winner)
    }
}
