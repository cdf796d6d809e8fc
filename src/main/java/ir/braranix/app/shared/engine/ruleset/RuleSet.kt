package ir.braranix.app.shared.engine.ruleset

import ir.braranix.app.shared.engine.action.ActionDef
import ir.braranix.app.shared.engine.rng.Rng
import ir.braranix.app.shared.engine.state.GameState
import kotlinx.serialization.json.JsonObject

/**
 * The one contract a game family implements. Randomness is passed in as [Rng].
 */
interface RuleSet {
    /**
     * Identifies the game family this rule set implements.
     */
    val gameId: String
    val rulesVersion: Int
    /**
     * Capability flags this game family uses.
     */
    val features: Set<Feature>

    /**
     * Builds the starting state from the players, board version and free-form JSON config.
     */
    fun setup(playerIds: List<String>, boardVersion: Int, config: JsonObject, rng: Rng): GameState
    fun isFinished(state: GameState): Boolean
    /**
     * Ordered best first. winners() defaults to the first entry, so an empty ranking yields no
     * winners and tied leaders beyond the first are dropped unless winners is overridden.
     */
    fun ranking(state: GameState): List<String>
    /**
     * The top finishers. Default: the first entry of [ranking].
     */
    fun winners(state: GameState): List<String> = ranking(state).take(1)

    /** Remove [playerId] from a running game. Default: unsupported. */
    fun removePlayer(state: GameState, playerId: String): StepResult =
        StepResult.Failure(StepError.IllegalCommand("Leaving mid-game is not supported"))

    /** Who is being waited on in an idle game. Default: the current turn player. */
    fun idleActor(state: GameState): String = state.turn.currentPlayerId

    /**
     * Idle timeout in milliseconds. Default: `null`.
     */
    val idleTimeoutMs: Long?
        get() = null

    /**
     * The [Command] to submit on behalf of an idle [playerId]. Default: `null`, no command.
     */
    fun idleCommand(state: GameState, playerId: String, rng: Rng): Command? = null

    /**
     * Commands playerId may submit in this state, each with an optional display label.
     */
    fun legalCommands(state: GameState, playerId: String): List<CommandSpec>
    /** Game-specific effect hooks: each returns effect ActionDefs. Defaults are no-ops. */
    fun onTurnStart(state: GameState, playerId: String): List<ActionDef> = emptyList()
    fun onEnterNode(state: GameState, pieceId: String, nodeId: String): List<ActionDef> = emptyList()
    fun onPassNode(state: GameState, pieceId: String, nodeId: String): List<ActionDef> = emptyList()
    fun onTurnEnd(state: GameState, playerId: String): List<ActionDef> = emptyList()
    /** Called when [playerId] draws [cardId] from [deckId]. Default no-op. */
    fun onCardDrawn(state: GameState, playerId: String, deckId: String, cardId: String): List<ActionDef> = emptyList()
    /** Named rule-specific action, identified by [handler], that is not a turn-selected [Command]. */
    fun customAction(
        handler: String,
        params: kotlinx.serialization.json.JsonObject,
        ctx: RuleSetContext,
    ): StepResult

    /** Effects when [arrivingPieceId] arrives at [nodeId]. Default: `null`. */
    fun resolveOccupancy(state: GameState, nodeId: String, arrivingPieceId: String): List<ActionDef>? = null

    /** Apply a single player choice/command. Returns the new state + emitted events, or a rejection. */
    fun apply(state: GameState, playerId: String, command: Command, rng: Rng): StepResult
}
