/*
 * Carries per piece what the board canvas draws: id, node, owner's seat.
 */
package ir.braranix.app.features.game.presentation.screen.mench

data class MenchPieceUi(val id: String, val nodeId: String, val arm: Int)
