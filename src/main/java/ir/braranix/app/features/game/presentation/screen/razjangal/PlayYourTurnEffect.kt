/*
 * Signals the local player's turn with a sound callback followed by a vibration.
 */
package ir.braranix.app.features.game.presentation.screen.razjangal

import ir.braranix.app.coreui.haptics.VibrationPatterns
import ir.braranix.app.coreui.haptics.Vibrator

private suspend fun playYourTurnEffect(
    state: GameView,
    screen: RazJangalGameScreen,
    playYourTurn: () -> Unit,
    vibrator: Vibrator,
) {
    // A decided game never signals a turn, even when currentPlayerId still matches this user.
    if (state.winnerId != null) return
    // Turns belonging to any other player produce no sound or vibration.
    if (state.currentPlayerId != screen.selfUserId) return

    playYourTurn()
    vibrator.vibrate(VibrationPatterns.YourTurn)
}
