/*
 * Replays the crowd loop every 29.9 seconds until cancelled, and does nothing unless both started
 * and soundOn are true.
 */
package ir.braranix.app.features.game.presentation.screen.soccer

import ir.braranix.app.coreui.sound.StoppableSound

import kotlinx.coroutines.delay

private suspend fun playCrowdLoop(
    started: Boolean,
    soundOn: Boolean,
    crowdLoop: StoppableSound,
) {
    if (!started || !soundOn) return
    while (true) {
        crowdLoop.play()
        delay(29_900L)
    }
}
