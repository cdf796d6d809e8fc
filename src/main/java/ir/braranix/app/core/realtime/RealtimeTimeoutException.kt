/*
 * Exception whose default message reports a timed-out wait for a server reply.
 */
package ir.braranix.app.core.realtime

class RealtimeTimeoutException(message: String = "Timed out waiting for server reply") : Exception(message)
