/*
 * Turns the HTTP API base address into the chat socket address by swapping the scheme and
 * appending the fixed socket path.
 */
package ir.braranix.app.features.messages.infrastructure.socket

/**
 * The chat socket's address under an http(s) API base: the scheme becomes ws(s) and `/chat/ws`
 * is appended, e.g. `https://host/api/v1` gives `wss://host/api/v1/chat/ws`.
 */
fun String.toChatWebSocketUrl(): String {
    val wsUrl =
        when {
            startsWith("https://") -> "wss://${removePrefix("https://")}"
            startsWith("http://") -> "ws://${removePrefix("http://")}"
            else -> this
        }
    return "$wsUrl/chat/ws"
}
