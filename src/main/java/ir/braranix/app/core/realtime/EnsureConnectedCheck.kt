/*
 * True only for the CONNECTED state; every other state yields false.
 */
package ir.braranix.app.core.realtime

internal fun isConnected(state: ConnectionState): Boolean = state == ConnectionState.CONNECTED
