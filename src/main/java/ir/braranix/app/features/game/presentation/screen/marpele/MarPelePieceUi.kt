package ir.braranix.app.features.game.presentation.screen.marpele

/**
 * One piece on the board: its id, the node it stands on, its owner's seat and
 * whether it belongs to the viewer.
 */
data class MarPelePieceUi(
    val id: String,
    val nodeId: String,
    val seat: Int,
    val isSelf: Boolean = false,
)
