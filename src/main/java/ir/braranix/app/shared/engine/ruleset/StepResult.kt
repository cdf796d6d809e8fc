package ir.braranix.app.shared.engine.ruleset

import ir.braranix.app.shared.engine.event.GameEvent
import ir.braranix.app.shared.engine.state.GameState

/** Result of applying a command: either new state + events, or a rejection. */
sealed class StepResult {
    /**
     * Carries the full next state together with the events emitted while reaching it.
     */
    data class Success(val newState: GameState, val events: List<GameEvent>) : StepResult()
    data class Failure(val error: StepError) : StepResult()
}
