package ir.braranix.app.features.game.presentation.screen.explodingkittens

import cafe.adriel.voyager.core.model.ScreenModel

import ir.braranix.app.shared.engine.games.explodingkittens.ExplodingKittensRuleSet

import kotlinx.coroutines.flow.StateFlow

abstract class ExplodingKittensGameController : ScreenModel {

    val ruleSet = ExplodingKittensRuleSet()
    abstract val selfId: String
    abstract val playerIds: List<String>
    abstract fun nameOf(id: String): String
    abstract fun avatarOf(id: String): String

    abstract val uiState: StateFlow<EkUiState>

    override fun onDispose() {
        super.onDispose()
    }

    open suspend fun leave() {}

    abstract fun isOnline(): Boolean

    val isMyTurn: Boolean
        get() {
            // Read once so both checks below see the same state snapshot.
            val s = uiState.value
            // Stays false after the game finishes, even if the turn still names this player.
            return !s.finished && s.gameState.turn.currentPlayerId == selfId
        }

    /**
     * Computed from the current state on every call; nothing is cached.
     */
    fun ranking(): List<String> = ruleSet.ranking(uiState.value.gameState)

    abstract fun draw()

    abstract fun play(spec: String)

    abstract fun nope()

    abstract fun give(index: Int)

    abstract fun reinsert(index: Int)

    abstract fun pass()
}
