package ir.braranix.app.features.game.presentation.screen.soccer

import kotlin.time.TimeSource

/** Time allowed for a turn, in milliseconds. */
const val SOCCER_TURN_MS = 10_000L

/**
 * Times are only meaningful relative to this mark.
 */
private val clockStart = TimeSource.Monotonic.markNow()

/** Monotonic milliseconds since this file's clock started. */
fun soccerNowMs(): Long = clockStart.elapsedNow().inWholeMilliseconds

/**
 * A 3x3 identity matrix as nine floats.
 */
val IDENTITY_ROT: List<Float> = listOf(1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f)
