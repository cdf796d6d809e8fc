@file:JvmName("BasketballControllerKt")

package ir.braranix.app.features.game.presentation.screen.basketball

import kotlin.time.TimeSource

/** Monotonic clock for basketball playback, in milliseconds since first use. */
private val clockStart = TimeSource.Monotonic.markNow()

/**
 * Counts from the first read of clockStart, so values are only comparable with each other.
 */
fun basketballNowMs(): Long = clockStart.elapsedNow().inWholeMilliseconds
