/*
 * Holds the protocol version that SocketEnvelope sets on each envelope by default.
 */
package ir.braranix.app.shared.socket

object SocketProtocol {
    const val VERSION = 1
}
