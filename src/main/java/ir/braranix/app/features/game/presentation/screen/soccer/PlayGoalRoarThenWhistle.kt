package ir.braranix.app.features.game.presentation.screen.soccer

import androidx.compose.runtime.State
import ir.braranix.app.coreui.sound.StoppableSound
import kotlinx.coroutines.delay

/**
 * Once at least one goal has been scored, plays the goal roar and then, 350 ms later,
 * the whistle.
 */
internal suspend fun playGoalRoarThenWhistle(
    goalRoar: StoppableSound,
    playWhistle: () -> Unit,
    uiState: State<SoccerUiState>
) {
    // goalCount is read once, before the pause, so a later change can't cancel the whistle.
    if (uiState.value.goalCount > 0) {
        goalRoar.play()
        delay(350L)
        playWhistle()
    }
}
