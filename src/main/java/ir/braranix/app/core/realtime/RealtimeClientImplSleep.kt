/*
 * Suspends the client's caller for the given milliseconds through coroutine delay, without
 * blocking a thread.
 */
package ir.braranix.app.core.realtime

import kotlinx.coroutines.delay

suspend fun RealtimeClientImpl.sleepFor(millis: Long) { delay(millis) }
