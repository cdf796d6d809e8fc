package ir.braranix.app.features.push.domain

/**
 * Domain-facing contract for "what push token is this device registered under right now?".
 */
interface PushTokenProvider {
    /** The current device push token, or null when none is available yet. */
    suspend fun currentToken(): String?
}
