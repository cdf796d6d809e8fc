package ir.braranix.app.features.messages.application.usecase

import ir.braranix.app.features.messages.domain.repository.ChatRepository
import ir.braranix.app.shared.messages.ReplyPreviewDto
import org.koin.core.annotation.Factory

/** Sends a message to a conversation, or retries one by its client id. */
@Factory
class SendMessageUseCase(private val repository: ChatRepository) {
    /**
     * replyTo defaults to null, so a plain send need not pass it.
     */
    suspend fun send(
        conversationId: String,
        text: String,
        replyTo: ReplyPreviewDto? = null,
    ): String? = repository.send(conversationId, text, replyTo)

    /**
     * Retry needs the conversation id as well as the client id.
     */
    suspend fun retry(conversationId: String, clientId: String): String? =
        repository.retry(conversationId, clientId)
}
