/*
 * Suspends until the room reply deferred completes, then returns its envelope or rethrows its
 * failure; no timeout is applied here.
 */
package ir.braranix.app.core.realtime

import ir.braranix.app.shared.socket.SocketEnvelope
import kotlinx.coroutines.CompletableDeferred

suspend fun RealtimeClientImpl.awaitRoomReply(deferred: CompletableDeferred<SocketEnvelope>): SocketEnvelope =
  deferred.await()
