package ir.braranix.app.features.game.presentation.screen.mench

import ir.braranix.app.shared.engine.event.GameEvent
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * رویدادهای بازی را به ترتیب و با تأخیر روی state پخش می‌کند: پرتاب تاس،
 * حرکت خانه‌به‌خانهٔ مهره، زدن مهره و خروج بازیکن. رسیدن مهره به خانه و
 * خروج بازیکن در کادر اعلان صفحه نمایش داده می‌شود.
 */
internal class MenchEventAnimator(
    private val state: MutableStateFlow<MenchUiState>,
    private val selfId: String,
    private val nameOf: (String) -> String,
) {

    suspend fun animate(events: List<GameEvent>) {
        // Owners come from the game state read once before the loop; the per-hop updates below
        // only change pieceNodes.
        val finalState = state.value.gameState
        fun ownerOf(pieceId: String): String? =
            finalState.pieces.firstOrNull { it.id == pieceId }?.ownerId
        // True when the batch has no PieceMoved, so the user's own roll shows for NO_MOVE_DICE_MS
        // instead of DICE_MS.
        val stopOnly = events.none { it is GameEvent.PieceMoved }
        for (event in events) {
            when (event) {
                is GameEvent.DiceRolled -> {
                    val showMs = when {
                        // Another player's roll always takes OTHERS_DICE_MS, whether or not a move
                        // follows.
                        event.playerId != selfId -> OTHERS_DICE_MS
                        stopOnly -> NO_MOVE_DICE_MS
                        else -> DICE_MS
                    }
                    state.update {
                        // diceRollId changes on every roll, so two rolls of the same value still
                        // produce distinct states.
                        it.copy(
                            diceValue = event.values.first().toInt(),
                            diceRollId = it.diceRollId + 1,
                            diceHoldMs = showMs,
                            lastRollerId = event.playerId,
                        )
                    }
                    delay(showMs)
                }
                is GameEvent.PieceMoved -> {
                    val owner = ownerOf(event.pieceId)
                    val step = if (owner == selfId) HOP_MS else HOP_MS_FAST
                    // The first path node is the current position; a 4-node path gives 3 hops, 3 ×
                    // 150 = 450 ms for the user's own piece.
                    for (node in event.path.drop(1)) {
                        state.update { it.copy(pieceNodes = it.pieceNodes + (event.pieceId to node), stepId = it.stepId + 1) }
                        delay(step)
                    }
                    // A final node id starting with "f" counts as the piece reaching home.
                    if (event.path.last().startsWith("f")) {
                        val msg = if (owner == selfId) "یکی از مهره‌هات به خونه رسید"
                        else "${owner?.let(nameOf) ?: "یکی"} یه مهره به خونه رسوند"
                        state.update { it.copy(notice = msg, noticeId = it.noticeId + 1) }
                    }
                }
                is GameEvent.PieceCaptured -> {
                    // مهرهٔ خورده به خانهٔ شروع برمی‌گردد
                    state.update { it.copy(
                        pieceNodes = it.pieceNodes + (event.pieceId to event.returnedToNodeId),
                        captureId = it.captureId + 1,
                        capturedOwnerIds = setOfNotNull(ownerOf(event.pieceId)),
                    )}
                    delay(CAPTURE_MS)
                }
                is GameEvent.PlayerLeft -> {
                    // Unlike the other events, this one adds no delay.
                    state.update { it.copy(notice = "${nameOf(event.playerId)} از بازی خارج شد", noticeId = it.noticeId + 1) }
                }
                else -> Unit
            }
        }
    }

    private companion object {
        // مدت نمایش تاس خود کاربر وقتی حرکتی در پی دارد
        const val DICE_MS = 1300L
        // سرعت پایهٔ جابجایی مهره‌ها بین خانه‌های مسیر
        const val HOP_MS = 150L
        /**
         * Per-hop delay for pieces not owned by the user.
         */
        const val HOP_MS_FAST = 110L
        const val CAPTURE_MS = 350L
        // تاس بازیکن‌های دیگر بیشتر نمایش داده می‌شود
        const val OTHERS_DICE_MS = 2600L
        /**
         * Dice display time for the user's own roll when no piece moves.
         */
        const val NO_MOVE_DICE_MS = 2300L
    }
}
