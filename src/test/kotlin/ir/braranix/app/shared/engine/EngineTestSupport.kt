/*
 * Shared helpers turn a StepResult into a success or a refusal, or else fail the JUnit test. They
 * also play a match to its end and supply a FixedRng for scripted dice. playOut, play and the game
 * tests pass one Rng through both setup and apply. With a seeded Rng, step counts and outcomes
 * repeat from run to run, which the exact-count assertions in the game tests rely on.
 */
package ir.braranix.app.shared.engine

import ir.braranix.app.shared.engine.event.GameEvent
import ir.braranix.app.shared.engine.rng.Rng
import ir.braranix.app.shared.engine.ruleset.Command
import ir.braranix.app.shared.engine.ruleset.RuleSet
import ir.braranix.app.shared.engine.ruleset.StepError
import ir.braranix.app.shared.engine.ruleset.StepResult
import ir.braranix.app.shared.engine.state.GameState
import kotlinx.serialization.json.JsonObject
import org.junit.Assert.assertTrue
import org.junit.Assert.fail

/** Shared helpers for the rule-set tests (test code only). */

val NO_CONFIG = JsonObject(emptyMap())

/**
 * fail throws, so the cast below only runs for a Success, and the message shows the refusal in the
 * test report.
 */
fun StepResult.ok(): StepResult.Success {
    if (this is StepResult.Failure) fail("expected success, got $error")
    return this as StepResult.Success
}

/**
 * assertTrue throws for a Success, so the cast below is only reached for a Failure.
 */
fun StepResult.error(): StepError {
    assertTrue("expected a refusal, got $this", this is StepResult.Failure)
    return (this as StepResult.Failure).error
}

/** What a played-out match ended with. */
class Played(val state: GameState, val events: List<GameEvent>, val steps: Int)

/**
 * Plays [state] to its end the way the server does: the idle actor acts, with the rule set's idle
 * command or else [pick] (default: its first legal command).
 */
fun RuleSet.playOut(
    state: GameState,
    rng: Rng,
    maxSteps: Int = 20_000,
    pick: (GameState, String) -> Command? = { s, actor ->
        idleCommand(s, actor, rng) ?: legalCommands(s, actor).firstOrNull()?.command
    },
): Played {
    var s = state
    val events = mutableListOf<GameEvent>()
    var steps = 0
    // steps counts applied commands; for example, fifteen basketball shots for each of two players
    // give 30.
    while (!isFinished(s)) {
        // The check uses the value before the increment, so at most maxSteps commands are applied;
        // a rule set that never finishes becomes a test failure instead of a hang.
        check(steps++ < maxSteps) { "$gameId did not finish in $maxSteps steps" }
        val actor = idleActor(s)
        // A null pick in an unfinished state means no command could be found for that actor, which
        // is reported as an error that names the actor.
        val command = pick(s, actor) ?: error("$gameId: nothing to play for $actor")
        // ok() fails the test if the rule set refuses a command that was picked from its own idle
        // or legal commands.
        val result = apply(s, actor, command, rng).ok()
        s = result.newState
        events += result.events
    }
    return Played(s, events, steps)
}

/** Applies [command] for the current turn player. */
fun RuleSet.play(state: GameState, command: Command, rng: Rng): StepResult.Success =
    apply(state, state.turn.currentPlayerId, command, rng).ok()

/** An [Rng] whose integers come from [values] in order (dice in tests); shuffles keep order. */
class FixedRng(vararg values: Int) : Rng {
    // Values are consumed in constructor order, and every nextInt form takes the next one whatever
    // the bound, so tests must supply values that are already in range.
    private val queue = ArrayDeque(values.toList())
    private fun next(): Int = queue.removeFirstOrNull() ?: error("FixedRng ran out of values")
    override fun nextInt(bound: Int): Int = next()
    override fun nextInt(from: Int, until: Int): Int = next()
    // The non-integer draws are constants and shuffled and pick keep the given order, so only the
    // integer queue varies.
    override fun nextDouble(): Double = 0.0
    override fun nextLong(): Long = 0L
    override fun <T> shuffled(items: List<T>): List<T> = items
    override fun <T> pick(items: List<T>): T = items.first()
}
