/*
 * Waits for the deferred envelope; a failed or cancelled deferred makes await throw instead.
 */
package ir.braranix.app.core.realtime

import ir.braranix.app.shared.socket.SocketEnvelope
import kotlinx.coroutines.CompletableDeferred

internal suspend fun awaitLeaveReply(deferred: CompletableDeferred<SocketEnvelope>): SocketEnvelope {
    return deferred.await()
}
