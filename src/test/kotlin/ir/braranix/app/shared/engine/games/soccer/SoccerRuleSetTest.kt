/*
 * Tests the soccer rule set: setup either starts ready from config or waits for both seats to send
 * a CFG option, shots are commands built by SoccerCodec, and a match ends at its goal target or
 * the shot cap.
 */
package ir.braranix.app.shared.engine.games.soccer

import ir.braranix.app.shared.engine.NO_CONFIG
import ir.braranix.app.shared.engine.error
import ir.braranix.app.shared.engine.event.GameEvent
import ir.braranix.app.shared.engine.ok
import ir.braranix.app.shared.engine.play
import ir.braranix.app.shared.engine.playOut
import ir.braranix.app.shared.engine.rng.SeededRng
import ir.braranix.app.shared.engine.ruleset.Command
import ir.braranix.app.shared.engine.ruleset.StepError
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SoccerRuleSetTest {
    private val rules = SoccerRuleSet()
    private val rng = SeededRng(13)
    /**
     * The config sets one goal to win and marks the match ready, so shots can be played at once
     * without the CFG stage.
     */
    private val kickoff = rules.setup(
        listOf("a", "b"), 1,
        JsonObject(mapOf("goals" to JsonPrimitive(1), "ready" to JsonPrimitive("true"))), rng,
    )

    @Test
    fun aMatchEndsAtTheGoalTargetOrTheShotCap() {
        val played = rules.playOut(kickoff, rng) { s, actor ->
            val (x, y) = SoccerRuleSet.positionsOf(s)
            SoccerAi.choose(x, y, s.players.first { it.id == actor }.seat, 1000, rng)
        }
        val end = played.state
        val goals = listOf("a", "b").map { SoccerRuleSet.goalsOf(end, it) }
        // Either someone reached the one-goal target or the two players' shots together hit
        // MAX_SHOTS.
        assertTrue(goals.max() >= 1 || listOf("a", "b").sumOf { SoccerRuleSet.shotsOf(end, it) } >= SoccerRuleSet.MAX_SHOTS)
        assertEquals(GameEvent.GameFinished(rules.ranking(end)), played.events.last())
    }

    @Test
    fun bothSeatsCommitTheirTeamOnceBeforeKickOff() {
        val pending = rules.setup(listOf("a", "b"), 1, NO_CONFIG, rng)
        assertTrue(SoccerRuleSet.isPending(pending))
        val shot = SoccerCodec.encode(0, 0, 600)
        // While the match is pending a shot is refused, and below each seat may send its config
        // only once.
        assertTrue(rules.apply(pending, "a", shot, rng).error() is StepError.IllegalCommand)
        val cfgA = Command.ChooseOption(SoccerRuleSet.CFG, "ir,a132,5")
        val oneReady = rules.apply(pending, "a", cfgA, rng).ok().newState
        assertTrue(SoccerRuleSet.isPending(oneReady))
        assertTrue(rules.apply(oneReady, "a", cfgA, rng).error() is StepError.IllegalCommand)
        val started = rules.apply(oneReady, "b", Command.ChooseOption(SoccerRuleSet.CFG, "br,a132,3"), rng).ok()
        assertFalse(SoccerRuleSet.isPending(started.newState))
        // goalsToWin reads 5 after a sent 5 and b sent 3 as the last field of their configs.
        assertEquals(5, SoccerRuleSet.goalsToWin(started.newState))
        assertTrue(started.events.any { it is GameEvent.Custom && it.type == SoccerRuleSet.START_EVENT })
    }

    @Test
    fun aShotReplaysIdenticallyAndEndTurnHandsOver() {
        val shot = SoccerCodec.encode(2, 300, 900)
        val once = rules.play(kickoff, shot, rng)
        val again = rules.play(kickoff, shot, rng)
        // Two plays of the same shot from the same state compare equal even though both draw on
        // one shared rng, so the outcome depends only on the state and the command.
        assertEquals(once, again)
        assertEquals(1, SoccerRuleSet.shotsOf(once.newState, "a"))
        assertTrue(rules.apply(kickoff, "b", shot, rng).error() is StepError.NotPlayersTurn)
        // encode(0, 1, 1) is rejected as an invalid choice, not an illegal command.
        assertTrue(rules.apply(kickoff, "a", SoccerCodec.encode(0, 1, 1), rng).error() is StepError.InvalidChoice)
        assertEquals("b", rules.play(kickoff, Command.EndTurn, rng).newState.turn.currentPlayerId)
    }
}
