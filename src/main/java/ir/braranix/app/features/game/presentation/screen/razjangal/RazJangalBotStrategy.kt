package ir.braranix.app.features.game.presentation.screen.razjangal

import ir.braranix.app.shared.engine.event.GameEvent
import ir.braranix.app.shared.engine.games.razjangal.RazJangalMoveOption
import ir.braranix.app.shared.engine.rng.Rng
import ir.braranix.app.shared.engine.ruleset.Command
import ir.braranix.app.shared.engine.ruleset.CommandSpec
import ir.braranix.app.shared.engine.state.GameState

/**
 * A scripted opponent in the offline 1‑vs‑bots mode.
 *
 * Strategies see the raw engine [GameState] and the events visible to the bot. Every random
 * decision goes through the [Rng] handed in.
 */
interface RazJangalBotStrategy {

    /** Observe the events of one applied command that are visible to [botId]. Default: ignore. */
    fun observe(botId: String, state: GameState, events: List<GameEvent>) {}

    /** Pick what [botId] should do now. [legal] is never empty. */
    fun choose(
        state: GameState,
        botId: String,
        legal: List<CommandSpec>,
        moves: List<Pair<Command.ChoosePath, RazJangalMoveOption>>,
        rng: Rng,
    ): Command
}
