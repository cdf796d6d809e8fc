/*
 * Base screen model for a MarPele game view: subclasses supply the state flow, players, own id and
 * rolling, while the base answers seat, roll permission, ranking and finish by asking one shared
 * rule set about the current game state.
 */
package ir.braranix.app.features.game.presentation.screen.marpele

import cafe.adriel.voyager.core.model.ScreenModel
import ir.braranix.app.shared.engine.games.maropele.MaroPeleRuleSet
import ir.braranix.app.shared.engine.ruleset.Command
import kotlinx.coroutines.flow.StateFlow

abstract class MarPeleGameController : ScreenModel {
    protected val ruleSet = MaroPeleRuleSet()

    abstract val uiState: StateFlow<MarPeleUiState>

    abstract val playerIds: List<String>

    abstract val selfId: String

    open val isOnline: Boolean = false
    open val canViewProfiles: Boolean = false

    abstract fun roll()

    abstract fun nameOf(playerId: String): String

    abstract fun avatarOf(playerId: String): String

    open suspend fun leave() {
    }

    /**
     * An unknown id yields seat 0, which looks the same as a player actually seated at 0.
     */
    fun seatOf(playerId: String): Int = uiState.value.gameState.players.find { it.id == playerId }?.seat ?: 0

    /**
     * The default reads the latest snapshot, and callers can pass a collected state instead;
     * rolling is refused while busy or finished, and is otherwise allowed only when selfId has a
     * legal Roll command.
     */
    fun canRoll(state: MarPeleUiState = uiState.value): Boolean {
        if (state.isBusy || ruleSet.isFinished(state.gameState)) return false
        return ruleSet.legalCommands(state.gameState, selfId).any { it.command is Command.Roll }
    }

    fun ranking(): List<String> = ruleSet.ranking(uiState.value.gameState)

    fun isFinished(): Boolean = ruleSet.isFinished(uiState.value.gameState)

    override fun onDispose() {
        super.onDispose()
    }
}
