package ir.braranix.app.features.game.presentation.screen.soccer

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.State
import androidx.compose.runtime.withFrameNanos

/**
 * Runs once per frame until the coroutine is cancelled. At about 16.7 ms per frame, the clock
 * moves roughly every fifth frame outside a goal.
 */
private suspend fun soccerFrameLoop(
    ui: State<SoccerUiState>,
    clock: MutableLongState,
) {
    while (true) {
        withFrameNanos {
            val now = soccerNowMs()
            // Clock ticks every frame during a goal, otherwise at most every 80 ms.
            if (ui.value.phase == SoccerPhase.Goal || now - clock.longValue >= 80L) {
                clock.longValue = now
            }
        }
    }
}
