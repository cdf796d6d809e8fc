/*
 * An open socket session that exposes incoming text frames as a flow and offers suspending send
 * and close.
 */
package ir.braranix.app.core.realtime

import kotlinx.coroutines.flow.Flow

interface RealtimeSocketConnection {
  val incoming: Flow<String>
  suspend fun send(text: String)
  suspend fun close()
}
