/*
 * Collects fixed string codes for rejected messaging requests; each value joins a shared
 * "messages." prefix with a snake_case reason, so callers can compare codes as plain strings.
 */
package ir.braranix.app.shared.messages

/**
 * Machine-readable rejection codes for messaging failures.
 */
object MessageErrorCodes {
    const val CONVERSATION_NOT_FOUND = "messages.conversation_not_found"
    const val BLOCKED = "messages.blocked"
    const val RATE_LIMITED = "messages.rate_limited"
    const val INVALID_TEXT = "messages.invalid_text"
    const val INVALID_REPLY = "messages.invalid_reply"
    const val INVALID_CLIENT_ID = "messages.invalid_client_id"
    const val SELF_CONVERSATION = "messages.self_conversation"
}
