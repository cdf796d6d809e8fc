/*
 * Writes cupPongNowMs() into clock once per frame, looping until the calling coroutine is
 * cancelled.
 */
package ir.braranix.app.features.game.presentation.screen.cuppong

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.withFrameNanos

private suspend fun cupPongClockLoop(clock: MutableLongState) {
    while (true) {
        withFrameNanos { clock.longValue = cupPongNowMs() }
    }
}
