package ir.braranix.app.features.game.presentation.screen.othello

import cafe.adriel.voyager.core.model.ScreenModel
import ir.braranix.app.shared.engine.games.othello.OthelloLogic
import ir.braranix.app.shared.engine.games.othello.OthelloRuleSet
import kotlinx.coroutines.flow.StateFlow

// رابط مشترک کنترلرهای بازی اُتلو (آفلاین/آنلاین) که صفحهٔ بازی از آن استفاده می‌کند.
abstract class OthelloGameController : ScreenModel {
    abstract val uiState: StateFlow<OthelloUiState>
    abstract val selfId: String
    abstract val playerIds: List<String>
    abstract val isOnline: Boolean

    abstract fun place(row: Int, col: Int)
    abstract fun nameOf(id: String): String
    abstract fun avatarOf(id: String): String

    // Single shared ruleSet instance
    val ruleSet: OthelloRuleSet = OthelloRuleSet()

    open suspend fun leave() {}
    override fun onDispose() {
        super.onDispose()
    }

    /**
     * Throws NoSuchElementException if playerIds has no id other than selfId.
     */
    val opponentId: String
        get() = playerIds.first { it != selfId }

    /**
     * Score, ranking and draw read the latest uiState snapshot.
     */
    fun score(id: String): Int =
        OthelloLogic.count(uiState.value.gameState, id)

    fun ranking(): List<String> =
        ruleSet.ranking(uiState.value.gameState)

    fun isDraw(): Boolean =
        ruleSet.isDraw(uiState.value.gameState)

    /** The player whose turn was last skipped, if any. */
    fun passedIds(): List<String> = listOfNotNull(uiState.value.passedPlayerId)
}
