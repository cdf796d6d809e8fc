package ir.braranix.app.core.network

import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * App-wide channel that emits when the user's session has expired.
 */
object SessionEvents {
    /**
     * The extra buffer lets tryEmit succeed while collectors are busy. Emissions with no collector
     * are lost.
     */
    val sessionExpired: MutableSharedFlow<Unit> = MutableSharedFlow(extraBufferCapacity = 1)
}
