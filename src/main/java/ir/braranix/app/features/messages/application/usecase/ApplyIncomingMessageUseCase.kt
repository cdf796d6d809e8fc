package ir.braranix.app.features.messages.application.usecase

import ir.braranix.app.features.messages.domain.repository.ChatRepository
import ir.braranix.app.shared.messages.DirectMessageDto
import org.koin.core.annotation.Factory

/** Applies an incoming message or a peer read receipt to the chat repository. */
@Factory
class ApplyIncomingMessageUseCase(private val repository: ChatRepository) {
    /**
     * Returns the repository's Boolean unchanged, with no handling added here.
     */
    suspend fun execute(message: DirectMessageDto): Boolean = repository.onIncoming(message)

    /**
     * readAt is forwarded as given, with no conversion or validation.
     */
    suspend fun peerRead(conversationId: String, readAt: Long) {
        repository.onPeerRead(conversationId, readAt)
    }
}
