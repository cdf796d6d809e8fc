/*
 * Replays a batch of engine events onto the shared UI state flow so the board animates step by
 * step. animate starts from the current game state, shows the dice first, then moves each piece
 * one hop at a time. After every hop it publishes a copy of its working state and then waits.
 * Pieces captured by a move are sent back only on that move's final hop. After all moves it
 * derives a status message, a guess result and any revealed treasure from the events, then clears
 * the animating flag.
 */
package ir.braranix.app.features.game.presentation.screen.razjangal

import ir.braranix.app.shared.engine.event.GameEvent
import ir.braranix.app.shared.engine.event.Visibility
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.jsonPrimitive

/**
 * Holds the state flow it writes to and a lookup that turns a player id into a display name for
 * messages.
 */
internal class RazJangalEventAnimator(
    private val _uiState: MutableStateFlow<RazJangalGameUiState>,
    private val nameOf: (String) -> String,
) {
    /**
     * fast swaps in the shorter hop delay and the alternate dice delay. When there is no game
     * state yet it returns at once, without ever setting isAnimating.
     */
    suspend fun animate(events: List<GameEvent>, fast: Boolean = false) {
        val hopDelay = if (fast) FAST_HOP_DELAY_MS else HOP_ANIMATION_DELAY_MS
        val diceDelay = if (fast) FAST_DICE_DELAY_MS else DICE_ROLL_ANIMATION_MS
        var workingState = _uiState.value.gameState ?: return

        _uiState.update { it.copy(isAnimating = true) }

        // Only the first DiceRolled event is shown, and only when it carries at least two values.
        // Bumping diceRollId lets the UI replay the roll even when the same pair comes up twice.
        val diceEvent = events.filterIsInstance<GameEvent.DiceRolled>().firstOrNull()
        if (diceEvent != null && diceEvent.values.size >= 2) {
            _uiState.update {
                it.copy(
                    diceValues = diceEvent.values[0] to diceEvent.values[1],
                    diceRollId = it.diceRollId + 1,
                )
            }
            delay(diceDelay)
        }

        val moves = events.filterIsInstance<GameEvent.PieceMoved>()
        for (move in moves) {
            // Captures are tied to a move by the capturing piece's id.
            val capturesForMove = events.filterIsInstance<GameEvent.PieceCaptured>()
                .filter { it.byPieceId == move.pieceId }
            // The first path entry is the starting node, so dropping it leaves one entry per hop.
            // For example, a path of [a, b, c] yields two hops, to b and then to c.
            val hops = move.path.drop(1)
            for ((i, to) in hops.withIndex()) {
                val isLastHop = i == hops.lastIndex
                workingState = workingState.copy(
                    pieces = workingState.pieces.map { piece ->
                        when {
                            piece.id == move.pieceId -> piece.copy(nodeId = to)
                            // Captured pieces jump to their returnedToNodeId only on the last hop,
                            // so they stay in place while the mover is still travelling.
                            isLastHop -> {
                                val captured = capturesForMove.firstOrNull { c -> c.pieceId == piece.id }
                                if (captured != null) piece.copy(nodeId = captured.returnedToNodeId)
                                else piece
                            }
                            else -> piece
                        }
                    },
                )
                val hasCapture = isLastHop && capturesForMove.isNotEmpty()

                // pieceStepId grows on every hop. pieceCaptureId and capturedOwnerIds change only
                // on a capturing last hop, with owners read from the state published before this
                // hop.
                _uiState.update { s ->
                    s.copy(
                        gameState = workingState,
                        pieceStepId = s.pieceStepId + 1,
                        pieceCaptureId = if (hasCapture) s.pieceCaptureId + 1 else s.pieceCaptureId,
                        capturedOwnerIds = if (hasCapture)
                            capturesForMove.mapNotNull { c ->
                                s.gameState?.pieces?.find { it.id == c.pieceId }?.ownerId
                            }.toSet()
                        else s.capturedOwnerIds,
                    )
                }
                delay(hopDelay)
            }
        }

        val payloadEvents = events.filterIsInstance<GameEvent.Custom>()
        val treasureDeclaredEvent = payloadEvents.firstOrNull {
            it.type == "TreasureDeclared" && it.payload.isNotEmpty()
        }
        // The success value is read as text and counts as correct when it contains "true". A
        // missing event or a missing key gives false.
        val isCorrect = treasureDeclaredEvent?.payload?.get("success")
            ?.toString()
            ?.contains("true") ?: false

        val treasureDeclaredMessage = treasureDeclaredEvent?.let {
            if (isCorrect) {
                "گنج پیدا شد!"
            } else {
                "اشتباه بود! مهره\u200cی ${nameOf(it.declaredBy())} به ابتدای مسیر برگشت."
            }
        }

        val capturedEvent = events.filterIsInstance<GameEvent.PieceCaptured>().firstOrNull()
        // The owner is looked up in the working state after the moves. When the piece is not
        // found, the message uses a generic player wording instead of a name.
        val capturedMessage = capturedEvent?.let { captured ->
            val owner = workingState.pieces.find { it.id == captured.pieceId }?.ownerId
            "مهره\u200cی ${owner?.let { nameOf(it) } ?: "یک بازیکن"} زده شد و به ابتدای مسیر برگشت!"
        }

        val playerLeftEvent = events.filterIsInstance<GameEvent.PlayerLeft>().firstOrNull()
        val playerLeftMessage = playerLeftEvent?.let { "${nameOf(it.playerId)} از بازی خارج شد." }

        // Redacted tree visits are ignored. A treasure is revealed only when both treeNodeId and
        // treasureId are present.
        val treeVisitedEvent = payloadEvents.firstOrNull {
            it.type == "TreeVisited" && it.visibility != Visibility.Redacted && it.payload.isNotEmpty()
        }
        val treeVisitedPayload = treeVisitedEvent?.payload
        val treeNodeId = treeVisitedPayload?.get("treeNodeId")?.jsonPrimitive?.content
        val treasureId = treeVisitedPayload?.get("treasureId")?.jsonPrimitive?.content
        val revealed = if (treeNodeId != null && treasureId != null) {
            RevealedTreasure(
                treeNodeId = treeNodeId,
                treasureId = treasureId,
            )
        } else null

        // Only one message is shown: a player leaving wins over a treasure declaration, which wins
        // over a capture.
        val message = playerLeftMessage ?: treasureDeclaredMessage ?: capturedMessage

        // The previous message and revealed treasure are kept when this batch supplies none.
        // guessResultId is bumped for every declaration, so the same result shown twice still
        // registers as new.
        _uiState.update { s ->
            s.copy(
                gameState = workingState,
                isAnimating = false,
                statusMessage = message ?: s.statusMessage,
                statusMessageId = if (message != null) s.statusMessageId + 1 else s.statusMessageId,
                revealedTreasure = revealed ?: s.revealedTreasure,
                guessResultId = if (treasureDeclaredEvent != null) s.guessResultId + 1 else s.guessResultId,
                guessCorrect = if (treasureDeclaredEvent != null) isCorrect else s.guessCorrect,
            )
        }
    }

    // Falls back to the current player when the payload names no declarer.
    private fun GameEvent.Custom.declaredBy(): String =
        payload["playerId"]?.jsonPrimitive?.content ?: _uiState.value.currentPlayerId.orEmpty()

    /**
     * Delays in milliseconds, chosen by animate according to the fast flag.
     */
    private companion object {
        const val HOP_ANIMATION_DELAY_MS = 500L
        const val FAST_HOP_DELAY_MS = 120L
        const val DICE_ROLL_ANIMATION_MS = 1400L
        const val FAST_DICE_DELAY_MS = 2300L
    }
}
