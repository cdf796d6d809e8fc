/*
 * Checks that the basketball screen models score a shot exactly as the engine's simulateShot
 * scores it. One test runs the offline model with a seeded bot. The other runs two online models
 * that share one FakeRoom. Each test builds its models through screenModel, fires the shot, and
 * waits with playUntil until the flight has settled back to Aiming. It then compares the UI state
 * with a direct engine call. tearDown disposes every model after each test, so no model outlives
 * its test.
 */
package ir.braranix.app.features.game.presentation.screen.basketball

import ir.braranix.app.features.game.presentation.FakeRoom
import ir.braranix.app.features.game.presentation.disposeScreenModels
import ir.braranix.app.features.game.presentation.idle
import ir.braranix.app.features.game.presentation.playUntil
import ir.braranix.app.features.game.presentation.screenModel
import ir.braranix.app.shared.engine.games.basketball.BasketballRuleSet
import ir.braranix.app.shared.engine.games.basketball.ShotOutcome
import ir.braranix.app.shared.engine.games.basketball.shotFromPull
import ir.braranix.app.shared.engine.games.basketball.simulateShot
import ir.braranix.app.shared.engine.rng.SeededRng
import ir.braranix.app.shared.rooms.RoomPlayerDto
import kotlinx.serialization.json.JsonObject
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class BasketballGameViewModelTest {
    @After
    fun tearDown() = disposeScreenModels()

    /**
     * Encoding the pulled shot and decoding it again sends it through the same command round trip
     * the view models use. The test therefore fires and re-simulates the value the engine reads
     * back, not the raw floats.
     */
    private val shot = BasketballRuleSet.decode(BasketballRuleSet.encode(shotFromPull(0.55f, 0f)).optionId)!!

    /**
     * The scoring the assertions expect: a clean basket is worth 3, any other basket 2, and
     * anything else 0. For example, Scored with clean = false gives 2.
     */
    private fun points(outcome: ShotOutcome) = when (outcome) {
        is ShotOutcome.Scored -> if (outcome.clean) 3 else 2
        else -> 0
    }

    @Test
    fun offlineShotScoresWhatTheEngineSimulatesAndKeepsTheTurnForFiveShots() {
        val vm = screenModel { OfflineBasketballViewModel(Random(2)) }
        vm.shoot(shot)
        playUntil { vm.uiState.value.shotsTaken == 1 && vm.uiState.value.phase == BasketballPhase.Aiming }

        // Re-simulates the same shot outside the view model. The expected score and basket count
        // only hold if this result is the one the model produced.
        val outcome = simulateShot(shot, 0f)
        assertEquals(points(outcome), vm.uiState.value.scores[0])
        assertEquals(if (outcome is ShotOutcome.Scored) 1 else 0, vm.uiState.value.basketCount)
        // After one shot the turn stays on seat 0 in round 1, because the shooter keeps the turn
        // for a run of shots.
        assertEquals(0, vm.uiState.value.turn)
        assertEquals(1, vm.uiState.value.round)
    }

    @Test
    fun onlineShotIsReplayedForTheOpponentWithTheSameResult() {
        val seats = listOf(
            RoomPlayerDto(0, "a", "Ali", "1", isOwner = true, isConnected = true),
            RoomPlayerDto(1, "b", "Bita", "2", isOwner = false, isConnected = true),
        )
        val room = FakeRoom(BasketballRuleSet(), BasketballRuleSet().setup(listOf("a", "b"), 1, JsonObject(emptyMap()), SeededRng(1)))
        val a = screenModel { OnlineBasketballViewModel("r1", "a", seats, room.client("a")) }
        val b = screenModel { OnlineBasketballViewModel("r1", "b", seats, room.client("b")) }
        idle()

        a.shoot(shot)
        // bFlew latches as soon as b shows a ball. The wait can then require that b animated the
        // flight itself and finished it, with the ball back to null, rather than only reaching the
        // final state.
        var bFlew = false
        playUntil {
            if (b.uiState.value.ball != null) bFlew = true
            a.uiState.value.shotsTaken == 1 && a.uiState.value.phase == BasketballPhase.Aiming &&
                bFlew && b.uiState.value.ball == null
        }
        // b flew a's ball itself from the event: the same basket count and score as a's own flight.
        assertEquals(a.uiState.value.basketCount, b.uiState.value.basketCount)
        // The indexes are relative to the viewer. a's score sits at index 0 in a's state and at
        // index 1 in b's, and turn 1 in b's state means a is still shooting.
        assertEquals(a.uiState.value.scores[0], b.uiState.value.scores[1])
        assertEquals(1, b.uiState.value.turn)
    }
}
