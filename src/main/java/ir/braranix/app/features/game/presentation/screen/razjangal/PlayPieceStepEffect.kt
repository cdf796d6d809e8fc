/*
 * Invokes playPieceStep once per call, skipping it whenever pieceStepId is zero.
 */
package ir.braranix.app.features.game.presentation.screen.razjangal

private suspend fun playPieceStepEffect(
    state: GameView,
    playPieceStep: () -> Unit,
) {
    if (state.pieceStepId == 0) return

    playPieceStep()
}
