/*
 * Opens a socket session for a URL; as a fun interface, a lambda can implement it.
 */
package ir.braranix.app.core.realtime

fun interface RealtimeSocketTransport {
  suspend fun connect(url: String): RealtimeSocketConnection
}
