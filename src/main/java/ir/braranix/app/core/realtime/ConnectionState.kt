/*
 * Names the four states a realtime connection can be in.
 */
package ir.braranix.app.core.realtime

enum class ConnectionState { CONNECTING, CONNECTED, RECONNECTING, OFFLINE }
