package ir.braranix.app.features.game.presentation.screen.razjangal

import ir.braranix.app.shared.engine.games.razjangal.RazJangalMoveOption
import ir.braranix.app.shared.engine.rng.Rng
import ir.braranix.app.shared.engine.ruleset.Command
import ir.braranix.app.shared.engine.ruleset.CommandSpec
import ir.braranix.app.shared.engine.state.GameState

/**
 * The baseline bot: when offered options it takes a random non-skip one only now and then and
 * otherwise skips; when it has moves it picks one at random; otherwise it rolls.
 */
object RandomRazJangalBotStrategy : RazJangalBotStrategy {

    /** Chance of taking a non-skip option instead of skipping. */
    private const val CLAIM_CHANCE = 0.3

    override fun choose(
        state: GameState,
        botId: String,
        legal: List<CommandSpec>,
        moves: List<Pair<Command.ChoosePath, RazJangalMoveOption>>,
        rng: Rng,
    ): Command {
        val commands = legal.map { it.command }
        val claims = commands.filterIsInstance<Command.ChooseOption>()
        // Pending options come before moves, and rolling is the fallback.
        return when {
            claims.isNotEmpty() -> {
                val takes = claims.filter { it.optionId != "skip" }
                when {
                    // Takes an option 30% of the time; otherwise it skips. Whenever any option is
                    // offered, a "skip" option must be among them, or first throws.
                    takes.isNotEmpty() && rng.nextDouble() < CLAIM_CHANCE -> rng.pick(takes)
                    else -> claims.first { it.optionId == "skip" }
                }
            }
            // Picks uniformly among the offered moves and sends its path choice.
            moves.isNotEmpty() -> rng.pick(moves).first
            else -> Command.Roll
        }
    }
}
