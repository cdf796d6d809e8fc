/*
 * Defines the base screen model for the game controllers: subclasses supply the state flow, player
 * identities and the roll and select actions, while shared helpers ask a rule set built from the
 * arm count about rolling, selectable pieces and ranking.
 */
package ir.braranix.app.features.game.presentation.screen.mench

import cafe.adriel.voyager.core.model.ScreenModel
import ir.braranix.app.shared.engine.games.ludo.LudoBoard
import ir.braranix.app.shared.engine.games.ludo.LudoRuleSet
import ir.braranix.app.shared.engine.ruleset.Command
import kotlinx.coroutines.flow.StateFlow

/**
 * قرارداد مشترک کنترلرهای بازی منچ.
 */
abstract class MenchGameController(val arms: Int) : ScreenModel {
    val board = LudoBoard.of(arms)
    protected val ruleSet = LudoRuleSet(arms)

    open val isOnline: Boolean = false
    open val canViewProfiles: Boolean = false
    abstract val uiState: StateFlow<MenchUiState>

    abstract val playerIds: List<String>
    abstract val selfId: String
    abstract fun nameOf(playerId: String): String
    abstract fun avatarOf(playerId: String): String
    /**
     * Falls back to seat 0 for an id that is not among the current players.
     */
    fun seatOf(playerId: String): Int =
        uiState.value.gameState.players.firstOrNull { it.id == playerId }?.seat ?: 0

    abstract fun roll()
    abstract fun selectPiece(pieceId: String)
    open suspend fun leave() {}

    /**
     * True only when the state is not busy, the game is unfinished, and the rule set lists a Roll
     * as legal for selfId.
     */
    fun canRoll(state: MenchUiState = uiState.value): Boolean =
        !state.isBusy && !ruleSet.isFinished(state.gameState) &&
            ruleSet.legalCommands(state.gameState, selfId).any { it.command is Command.Roll }

    /**
     * Maps each piece id from the legal SelectPiece commands to its target node for the pending
     * dice; the map is empty while busy or finished.
     */
    fun selectablePieces(state: MenchUiState = uiState.value): Map<String, String> {
        if (state.isBusy || ruleSet.isFinished(state.gameState)) return emptyMap()
        val dice = ruleSet.pendingDice(state.gameState)
        return ruleSet.legalCommands(state.gameState, selfId).map { it.command }
            .filterIsInstance<Command.SelectPiece>()
            .associate { it.pieceId to ruleSet.targetNode(state.gameState, it.pieceId, dice) }
    }

    fun ranking(): List<String> = ruleSet.ranking(uiState.value.gameState)
    fun isFinished(): Boolean = ruleSet.isFinished(uiState.value.gameState)
}
