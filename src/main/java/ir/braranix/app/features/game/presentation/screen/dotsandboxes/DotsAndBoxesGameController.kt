package ir.braranix.app.features.game.presentation.screen.dotsandboxes

import cafe.adriel.voyager.core.model.ScreenModel

import ir.braranix.app.shared.engine.games.dotsandboxes.DotsAndBoxesLogic
import ir.braranix.app.shared.engine.games.dotsandboxes.DotsAndBoxesRuleSet

import kotlinx.coroutines.flow.StateFlow

/** Everything the shared [DotsAndBoxesGameScreen] needs from its controller, local or online. */
abstract class DotsAndBoxesGameController : ScreenModel {
    abstract val uiState: StateFlow<DotsAndBoxesUiState>
    abstract val isOnline: Boolean
    abstract val playerIds: List<String>
    abstract val selfId: String
    /**
     * Built here, not abstract, so local and online controllers share the same rules.
     */
    val ruleSet = DotsAndBoxesRuleSet()

    /**
     * Reads uiState.value at call time, so the result is a one-off snapshot rather than an
     * observed value; callers must call again after each new state.
     */
    fun score(id: String): Int = DotsAndBoxesLogic.count(uiState.value.gameState, id)

    /** Final standings (see [DotsAndBoxesRuleSet.ranking]). */
    fun ranking(): List<String> = ruleSet.ranking(uiState.value.gameState)

    /** True when the finished match ended level — nobody won. */
    fun isDraw(): Boolean = ruleSet.isDraw(uiState.value.gameState)

    abstract fun nameOf(id: String): String
    abstract fun avatarOf(id: String): String
    abstract fun draw(edge: String)
    /**
     * Default does nothing, so controllers with nothing to release need not override it.
     */
    open suspend fun leave() {}
}
