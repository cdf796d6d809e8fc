/*
 * Holds one piece's id, the id of its node, color, radius (default 8), owner id and ownership and
 * capture flags.
 */
package ir.braranix.app.coreui.component.board

import androidx.compose.ui.graphics.Color

data class BoardPieceUi(
    val id: String,
    val nodeId: String,
    val color: Color,
    val radius: Float = 8f,
    val isOwnPiece: Boolean = false,
    val isCapturable: Boolean = false,
    val ownerId: String? = null,
)
