package ir.braranix.app.features.game.presentation.screen.razjangal

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import ir.braranix.app.coreui.component.board.BoardNodeUi
import ir.braranix.app.coreui.component.board.BoardPieceUi
import ir.braranix.app.coreui.overlay.dialog.AppAlertDialog
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.shared.engine.games.razjangal.RazJangalBoard
import ir.braranix.app.shared.engine.state.GameState

import kotlin.math.round

import kotlinx.serialization.json.jsonPrimitive

private const val CASTLE_COURTYARD_X_FRACTION = 0.855f
private const val CASTLE_COURTYARD_Y_FRACTION = 0.48f
private const val DICE_SETTLE_HOLD_MS = 2300L

/** Piece colors, assigned by player order. */
private val playerColors =
    listOf(
        Color(0xFFE53935),
        Color(0xFF1E88E5),
        Color(0xFF43A047),
        Color(0xFFFDD835),
    )

private val defaultTileColor = Color(0xFFFFD54F)

private val CASTLE_CARD_SIZE = 56.dp
private val GATE_MARKER_SIZE = 28.dp
internal val DICE_SIZE = 84.dp
internal val DICE_CORNER_SIZE = 34.dp
internal val DICE_SPACING = 24.dp
internal val DICE_CORNER_SPACING = 10.dp
private val DICE_CORNER_PADDING = 16.dp
private val HUD_BAR_HEIGHT = 58.dp
private val DICE_BAR_HEIGHT = 44.dp
private val DICE_TRAY_GAP = 4.dp

/** Color of one player's pieces, robust to unknown ids (index-modulo). */
internal fun playerColorFor(
    gameState: GameState,
    playerId: String,
): Color {
    // indexOfFirst gives -1 for an id not among the players, so an unknown id falls back to the
    // first color instead of indexing out of range. The modulo reuses colors past four players,
    // for example index 5 → 5 % 4 = 1.
    val index = gameState.players.indexOfFirst { it.id == playerId }.coerceAtLeast(0)
    return playerColors[index % playerColors.size]
}

/**
 * Board nodes colored by their type; destination nodes pulse from the default
 * tile color towards [destinationColor] and grow with [pulse].
 */
private fun boardNodesUi(
    destinationColor: Color,
    destinationNodeIds: Set<String>,
    pulse: Float,
): List<BoardNodeUi> =
    RazJangalBoard.layout.nodes.map { (key, position) ->
        if (key in destinationNodeIds) {
            // At pulse 0 the node has the default tile color and radius 16. At pulse 1 it has the
            // full destination color and radius 6 + 16 = 22.
            BoardNodeUi(
                key,
                position.x,
                position.y,
                lerp(defaultTileColor, destinationColor, pulse),
                6f * pulse + 16f,
            )
        } else {
            // A layout node with no logic definition gets a null type, so it falls into the grey
            // color and the radius 10 branches.
            val def = RazJangalBoard.logic.nodes.firstOrNull { it.id == key }
            val color =
                when (def?.type) {
                    "CASTLE_GATE" -> Color(0xFFFFB300)
                    "START" -> Color(0xAA66BB6A)
                    "TREE" -> Color(0xFF28BEF8)
                    else -> Color(0x33616161)
                }
            val radius =
                when (def?.type) {
                    "NORMAL" -> 5f
                    "CASTLE_GATE" -> 16f
                    else -> 10f
                }
            BoardNodeUi(key, position.x, position.y, color, radius)
        }
    }

/** Pieces on the board; opponents standing on [capturableNodeIds] are marked capturable. */
internal fun boardPiecesUi(
    gameState: GameState,
    selfPlayerId: String,
    capturableNodeIds: Set<String> = emptySet(),
): List<BoardPieceUi> =
    gameState.pieces.map { piece ->
        val index = gameState.players.indexOfFirst { it.id == piece.ownerId }.coerceAtLeast(0)
        // Only opponents' pieces can be marked capturable. Our own piece on a capturable node is
        // never flagged.
        BoardPieceUi(
            piece.id,
            piece.nodeId,
            playerColors[index % playerColors.size],
            28f,
            piece.ownerId == selfPlayerId,
            piece.ownerId != selfPlayerId && piece.nodeId in capturableNodeIds,
            piece.ownerId,
        )
    }

/** Card face of the current target treasure; nothing is drawn while no target is set. */
@Composable
internal fun TreasureTargetCard(
    gameState: GameState,
    modifier: Modifier = Modifier,
) {
    // A missing key draws nothing. jsonPrimitive throws if the value is a JSON object or array.
    val target = gameState.custom["currentTarget"]?.jsonPrimitive?.content ?: return
    TreasureCardFace(target, CASTLE_CARD_SIZE, modifier)
}

@Composable
internal fun CastleGateMarker(modifier: Modifier = Modifier) {
    GateMarkerFace(GATE_MARKER_SIZE, modifier)
}

@Composable
internal fun RevealedTreasureDialog(
    revealed: RevealedTreasure,
    onDismiss: () -> Unit,
) {
    // Dismissing the dialog and pressing the confirm button both run the same onDismiss.
    AppAlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text("باشه") }
        },
        icon = { CastleGateMarker() },
        title = { Text("ورود موفق") },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                TreasureImage(revealed.treasureId, 96.dp)
                Spacer(Modifier.height(8.dp))
                Text("این گنج پنهان شده است.")
            }
        },
        containerColor = AppColors.surface,
        shape = RoundedCornerShape(24.dp),
        iconContentColor = AppColors.accent,
        titleContentColor = AppColors.text,
    )
}

/** Step pills drawn at the board nodes of each die hop. */
@Composable
private fun DieHopMarkers(
    markers: List<DieHopMarker>,
    color: Color,
    maxWidth: Dp,
    maxHeight: Dp,
) {
    markers.forEach { marker ->
        val position = RazJangalBoard.layout.nodes.getValue(marker.nodeId)
        StepPill(
            marker.steps,
            color,
            Modifier.atFraction(position.x, position.y),
        )
    }
}

/** Centers a child at a 0..1 fraction of the parent's max size. */
internal fun Modifier.atFraction(
    fx: Float,
    fy: Float,
): Modifier =
    this.layout { measurable, constraints ->
        val placeable = measurable.measure(Constraints())
        // This takes the whole max size so that fx and fy are fractions of the parent rather than
        // of the child.
        layout(constraints.maxWidth, constraints.maxHeight) {
            // Subtracting half the child's size centers it on the point. For example, maxWidth
            // 400, fx 0.5 and child width 40 give x = 200 − 20 = 180. Rounding picks the nearest
            // pixel instead of truncating.
            placeable.place(
                x = round(constraints.maxWidth * fx - placeable.width / 2f).toInt(),
                y = round(constraints.maxHeight * fy - placeable.height / 2f).toInt(),
            )
        }
    }

/** Full-screen placeholder while the game connects; offers an exit once connecting failed. */
@Composable
internal fun ConnectingState(
    failed: Boolean,
    onExit: () -> Unit,
) {
    Box(
        modifier = Modifier.fillMaxSize().background(gameBackdrop),
        contentAlignment = Alignment.Center,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                text = if (failed) "اتصال به بازی برقرار نشد" else "در حال آماده\u200cسازی بازی...",
                color = AppColors.text,
                style = MaterialTheme.typography.titleMedium,
            )
            // The exit button is offered only once connecting has failed. While connecting, only
            // the message is shown.
            if (failed) {
                TextButton(onClick = onExit) { Text("خروج") }
            }
        }
    }
}

@Composable
internal fun WinnerOverlay(
    winnerName: String,
    isSelf: Boolean,
    onExit: () -> Unit,
) {
    AppAlertDialog(
        onDismissRequest = { },
        confirmButton = {
            TextButton(onClick = onExit) { Text("خروج") }
        },
        icon = { CastleGateMarker() },
        title = { Text(if (isSelf) "تو برنده شدی!" else "بازی تمام شد") },
        text = { Text(if (isSelf) "همه\u200cی گنج\u200cها را پیدا کردی." else "برنده: $winnerName") },
        containerColor = AppColors.surface,
        shape = RoundedCornerShape(24.dp),
        iconContentColor = AppColors.accent,
        titleContentColor = AppColors.text,
    )
}
