package ir.braranix.app.shared.engine.games.ludo

import ir.braranix.app.shared.engine.rng.Rng
import ir.braranix.app.shared.engine.ruleset.Command
import ir.braranix.app.shared.engine.ruleset.CommandSpec
import ir.braranix.app.shared.engine.state.GameState

/**
 * Pluggable move-picker for the Ludo bot: a strategy chooses which command to play
 * among the legal options.
 */
interface LudoBotStrategy {
    /**
     * Returns the command to play for botId. Any randomness should come from rng so choices can be
     * replayed.
     */
    fun choose(
        state: GameState,
        botId: String,
        legal: List<CommandSpec>,
        ruleSet: LudoRuleSet,
        board: LudoBoard,
        rng: Rng,
    ): Command
}
