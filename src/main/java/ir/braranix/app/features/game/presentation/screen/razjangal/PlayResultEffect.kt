/*
 * Once a winner is set, plays the win callback if it is this screen's user and the lose callback
 * otherwise.
 */
package ir.braranix.app.features.game.presentation.screen.razjangal

import ir.braranix.app.coreui.haptics.VibrationPatterns
import ir.braranix.app.coreui.haptics.Vibrator

private suspend fun playResultEffect(
    state: GameView,
    screen: RazJangalGameScreen,
    playGameWin: () -> Unit,
    vibrator: Vibrator,
    playGameLose: () -> Unit,
) {
    // A null winnerId means the game is undecided, so nothing plays.
    val winnerId = state.winnerId ?: return
    if (winnerId == screen.selfUserId) {
        playGameWin()
        // Vibration accompanies only a win; a loss plays sound alone.
        vibrator.vibrate(VibrationPatterns.Victory)
    } else {
        playGameLose()
    }
}
