package ir.braranix.app.features.game.presentation.screen.razjangal

// Play the sound matching the latest guess result, if there is one.
internal fun guessFeedback(
    state: GameView,
    playGuessCorrect: () -> Unit,
    playGuessWrong: () -> Unit,
) {
    // Zero means no guess result yet, so guessCorrect is ignored.
    if (state.guessResultId == 0) return
    if (state.guessCorrect) playGuessCorrect() else playGuessWrong()
}
