/*
 * Plays a crowd cheer at random gaps of 45 to 75 seconds until its coroutine is cancelled, and
 * does nothing unless started is true.
 */
package ir.braranix.app.features.game.presentation.screen.soccer

import androidx.compose.runtime.State

import ir.braranix.app.coreui.sound.StoppableSound

import kotlin.random.Random

import kotlinx.coroutines.delay

private suspend fun playCrowdCheers(
    started: Boolean,
    crowdCheer: StoppableSound,
    ui: State<SoccerUiState>,
) {
    if (!started) return
    // The first cheer also waits a full gap, so none plays right at the start.
    delay(Random.nextLong(45_000, 75_000))
    while (true) {
        // The phase is read only when the gap ends, so phases in between are ignored.
        if (ui.value.phase == SoccerPhase.Aiming || ui.value.phase == SoccerPhase.Rolling) {
            crowdCheer.play()
        }
        delay(Random.nextLong(45_000, 75_000))
    }
}
