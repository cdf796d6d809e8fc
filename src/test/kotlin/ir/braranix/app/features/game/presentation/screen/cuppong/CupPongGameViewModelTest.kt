/*
 * Checks the cup-pong screen models against simulateThrow. A hit removes one cup and keeps the
 * turn. Online, both clients see the same rack after the throw, and a miss passes the turn.
 * throwThat searches a grid of pulls and aims for a throw whose engine outcome is known, so the
 * tests rely on the engine's result rather than on hand-picked numbers. Every throw starts from
 * the rest spot, as in the search.
 */
package ir.braranix.app.features.game.presentation.screen.cuppong

import ir.braranix.app.features.game.presentation.FakeRoom
import ir.braranix.app.features.game.presentation.disposeScreenModels
import ir.braranix.app.features.game.presentation.idle
import ir.braranix.app.features.game.presentation.playUntil
import ir.braranix.app.features.game.presentation.screenModel
import ir.braranix.app.shared.engine.games.cuppong.CupPongCodec
import ir.braranix.app.shared.engine.games.cuppong.CupPongConfig
import ir.braranix.app.shared.engine.games.cuppong.CupPongRuleSet
import ir.braranix.app.shared.engine.games.cuppong.ThrowOutcome
import ir.braranix.app.shared.engine.games.cuppong.simulateThrow
import ir.braranix.app.shared.engine.rng.SeededRng
import ir.braranix.app.shared.rooms.RoomPlayerDto
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class CupPongGameViewModelTest {
    @After
    fun tearDown() = disposeScreenModels()

    /** The first throw from the rest spot whose engine outcome against seat 1's full rack is a hit (or a miss). */
    private fun throwThat(hits: Boolean): Pair<Float, Float> =
        (30..100).asSequence().flatMap { p -> (-40..40).asSequence().map { a -> p / 100f to a / 100f } }.first { (pull, aim) ->
            val t = CupPongCodec.decode(CupPongCodec.encode(pull, aim, CupPongConfig.REST_X, CupPongConfig.REST_Z).optionId)!!.throwVector
            (simulateThrow(CupPongConfig.newRack(1), t) is ThrowOutcome.Scored) == hits
        }

    /**
     * Each test gets a new class instance under JUnit, so this search runs once per test. The
     * search walks pulls 0.30 to 1.00 and aims -0.40 to 0.40 in steps of 0.01 and takes the first
     * pair that scores. If no pair in the grid qualifies, first throws.
     */
    private val hit = throwThat(hits = true)

    @Test
    fun offlineHitRemovesTheCupAndKeepsTheTurn() {
        val vm = screenModel { OfflineCupPongViewModel(Random(3)) }
        // The cup count is read before the throw, so the assertion can prove that exactly one cup
        // went.
        val cups = vm.uiState.value.racks[1].size
        vm.throwBall(hit.first, hit.second, CupPongConfig.REST_X, CupPongConfig.REST_Z)
        // Waiting for the throw count and for the ball to clear means the outcome has been both
        // counted and animated.
        playUntil { vm.uiState.value.throws[0] == 1 && vm.uiState.value.ball == null }

        val ui = vm.uiState.value
        assertEquals(1, ui.hits[0])
        assertEquals(cups - 1, ui.racks[1].size)
        assertEquals(1, ui.popped.size)
        // A hit keeps the turn on seat 0, the human.
        assertEquals(0, ui.turn)
    }

    @Test
    fun onlineThrowCountsTheSameForBothPlayersAndAMissPassesTheTurn() {
        val seats = listOf(
            RoomPlayerDto(0, "a", "Ali", "1", isOwner = true, isConnected = true),
            RoomPlayerDto(1, "b", "Bita", "2", isOwner = false, isConnected = true),
        )
        val room = FakeRoom(CupPongRuleSet(), CupPongRuleSet().setup(listOf("a", "b"), 1, JsonObject(emptyMap()), SeededRng(1)))
        val a = screenModel { OnlineCupPongViewModel("r1", "a", seats, room.client("a")) }
        val b = screenModel { OnlineCupPongViewModel("r1", "b", seats, room.client("b")) }
        idle()

        a.throwBall(hit.first, hit.second, CupPongConfig.REST_X, CupPongConfig.REST_Z)
        playUntil { a.uiState.value.hits[0] == 1 && b.uiState.value.popped.isNotEmpty() }
        // The rack a aims at is index 1 in a's state and index 0, b's own rack, in b's state.
        // Equal cup ids mean both removed the same cup.
        assertEquals(a.uiState.value.racks[1].map { it.id }, b.uiState.value.racks[0].map { it.id })
        assertEquals(1, b.uiState.value.hits[1])

        // A miss hands the turn over.
        val miss = throwThat(hits = false)
        // The miss is searched against a full rack, so this relies on it also missing the rack
        // that has one cup gone.
        a.throwBall(miss.first, miss.second, CupPongConfig.REST_X, CupPongConfig.REST_Z)
        playUntil { a.uiState.value.throws[0] == 2 && a.uiState.value.ball == null }
        // The turn index is relative to the viewer, so 1 for a and 0 for b both mean it is now b's
        // turn.
        assertEquals(1, a.uiState.value.turn)
        assertEquals(0, b.uiState.value.turn)

        runBlocking { b.leave() }
        playUntil { a.uiState.value.winner != null }
        // With b gone, a at its own index 0 is the winner.
        assertEquals(0, a.uiState.value.winner)
    }
}
