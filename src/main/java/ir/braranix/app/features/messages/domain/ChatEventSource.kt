package ir.braranix.app.features.messages.domain

import kotlinx.coroutines.flow.Flow

/** A live source of chat-channel events (and a send path for typing). */
interface ChatEventSource {
    fun events(): Flow<ChatSocketEvent>

    /**
     * Returns nothing, so delivery of the typing signal is not reported.
     */
    fun sendTyping(conversationId: String)
}
