package ir.braranix.app.features.game.presentation.screen.marpele

import ir.braranix.app.coreui.component.toPersianDigits
import ir.braranix.app.shared.engine.action.MoveMode
import ir.braranix.app.shared.engine.event.GameEvent
import ir.braranix.app.shared.engine.state.GameState
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * Turns a batch of logic events into paced UI steps (pure UI, NO game logic). Owns
 * every timing TUNE knob. It reads the moved piece's owner from the game state held
 * before the batch and the square numbers from the event path (no simulation).
 */
class MarPeleEventAnimator(
    private val state: MutableStateFlow<MarPeleUiState>,
    private val selfId: String,
    private val nameOf: (String) -> String,
) {
    suspend fun animate(events: List<GameEvent>) {
        // This snapshot is taken before any step runs. Owners come from here, not from state the
        // steps below have already updated.
        val pre = state.value.gameState
        // A roll with no movement after it leaves nothing else to watch, so the dice
        // stay up longer.
        val rollIsLastMovement = events.none { it is GameEvent.PieceMoved }
        for (ev in events) when (ev) {
            is GameEvent.DiceRolled -> {
                val isLocal = ev.playerId == selfId
                val diceMs = when {
                    !isLocal -> OTHERS_DICE_MS   // opponent's roll is the wait
                    rollIsLastMovement -> NO_MOVE_DICE_MS   // no-move turn, roll to read
                    else -> DICE_MS   // movement/jump follows
                }
                state.update {
                    it.copy(
                        diceValue = ev.values.first(),
                        diceRollId = it.diceRollId + 1,
                        diceHoldMs = diceMs,
                        lastRollerId = ev.playerId, // fly the die face toward this player's corner
                    )
                }
                delay(diceMs)
            }

            is GameEvent.PieceMoved -> {
                // A piece missing from the snapshot gives a null owner. It then uses the fast hop,
                // gets a null play burst and the generic name in the notice.
                val owner = pre.pieces.firstOrNull { it.id == ev.pieceId }?.ownerId
                // Opponents' pieces step faster than our own.
                val hopMs = if (owner == selfId) HOP_MS else HOP_MS_FAST
                // The path must not be empty, and each id must be "n" followed by digits.
                // Otherwise this throws and the rest of the batch never animates.
                val from = squareNumber(ev.path.first())
                val to = squareNumber(ev.path.last())
                if (ev.mode == MoveMode.WALK) {
                    // Hop square by square up to the landing square; a backward walk
                    // lands there at once.
                    val hopSquares = if (to >= from) (from + 1..to).toList() else listOf(to)
                    for (num in hopSquares) {
                        state.update { cur ->
                            cur.copy(
                                pieceNodes = cur.pieceNodes + (ev.pieceId to "n$num"),
                                stepId = cur.stepId + 1,
                            )
                        }
                        delay(hopMs)
                    }
                } else {
                    // Snake/ladder: short pause, then jump the piece straight to its
                    // landing square.
                    delay(PAUSE_BEFORE_JUMP_MS)
                    state.update { cur ->
                        cur.copy(
                            pieceNodes = cur.pieceNodes + (ev.pieceId to "n$to"),
                            jumpId = cur.jumpId + 1,
                            jumpUp = to > from,   // go UP on a ladder, DOWN on a snake
                            jumperId = owner,
                        )
                    }
                    delay(JUMP_MS)
                }
                // Walking onto the last square posts a notice.
                if (to == LAST_SQUARE && ev.mode == MoveMode.WALK) {
                    val who = when {
                        owner == selfId -> "به خونه‌ی ۱۰۰ رسیدی"
                        else -> {
                            val auto = if (owner == null) "یکی" else nameOf(owner)
                            "$auto به خونه‌ی ${"$LAST_SQUARE".toPersianDigits()} رسید"
                        }
                    }
                    // The id bump re-shows the notice even when its text repeats.
                    state.update { it.copy(notice = who, noticeId = it.noticeId + 1) }
                }
            }

            is GameEvent.PlayerLeft -> {
                // Leaving posts its notice at once, with no pause before the next event.
                val name = nameOf(ev.playerId)
                state.update {
                    it.copy(notice = "$name از بازی خارج شد", noticeId = it.noticeId + 1)
                }
            }

            else -> Unit
        }
    }

    /** "n27" -> 27. */
    private fun squareNumber(id: String): Int = id.removePrefix("n").toInt()

    private companion object {
        // ---- TUNE: the ONLY place these feel-critical timings live ----
        const val HOP_MS = 170L                   // OUR piece's per-square hop
        const val HOP_MS_FAST = 130L              // an OPPONENT's piece steps faster
        const val DICE_MS = 1300L                 // our roll when a move follows
        const val PAUSE_BEFORE_JUMP_MS = 350L     // short dwell so the roll reads before the jump
        const val JUMP_MS = 700L                  // snake/ladder jump
        const val NO_MOVE_DICE_MS = 2300L         // OUR no-move roll, longer so a forfeited turn is seen
        const val OTHERS_DICE_MS = 2600L          // while the OPPONENT rolls
        const val LAST_SQUARE = 100               // the win square
        // ----------------------------------------------------------------
    }
}
