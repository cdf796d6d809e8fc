/*
 * Adapts the controller's selectPiece call into a function that takes a piece id and forwards it
 * unchanged.
 */
package ir.braranix.app.features.game.presentation.screen.mench

internal class MenchGameScreenContentSelectPiece(
    private val controller: MenchGameController,
) : (String) -> Unit {
    override fun invoke(pieceId: String) {
        controller.selectPiece(pieceId)
    }
}
