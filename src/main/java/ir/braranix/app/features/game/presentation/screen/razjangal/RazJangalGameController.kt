/*
 * Declares what a game screen needs from its controller: it observes uiState, reads player names
 * and avatars, asks legalCommands what may be sent, and passes the chosen Command to onCommand.
 */
package ir.braranix.app.features.game.presentation.screen.razjangal

import cafe.adriel.voyager.core.model.ScreenModel
import ir.braranix.app.shared.engine.games.razjangal.RazJangalMoveOption
import ir.braranix.app.shared.engine.ruleset.Command
import ir.braranix.app.shared.engine.ruleset.CommandSpec
import ir.braranix.app.shared.engine.state.GameState
import kotlinx.coroutines.flow.StateFlow

/**
 * Presentation-facing surface of the Raz Jangal game controller.
 */
interface RazJangalGameController : ScreenModel {
    val uiState: StateFlow<RazJangalGameUiState>
    val canViewProfiles: Boolean
    val selfUserId: String
    val playerIds: List<String>

    fun nameOf(playerId: String): String

    fun avatarOf(playerId: String): String

    fun legalCommands(): List<CommandSpec>

    fun onCommand(command: Command)

    fun dismissRevealedTreasure()

    /**
     * Declared suspend, so the screen must call it from a coroutine.
     */
    suspend fun leave()

    /**
     * Takes the GameState as an argument rather than reading uiState, and pairs each ChoosePath
     * command with its RazJangalMoveOption.
     */
    fun pendingMoveOptions(gameState: GameState): List<Pair<Command.ChoosePath, RazJangalMoveOption>>
}
