/*
 * Records whether a conversation's peer is blocked by passing the flag to ChatRepository; Koin
 * builds a new instance per injection.
 */
package ir.braranix.app.features.messages.application.usecase

import ir.braranix.app.features.messages.domain.repository.ChatRepository
import org.koin.core.annotation.Factory

@Factory
class UpdatePeerBlockedUseCase(
    private val repository: ChatRepository,
) {
    suspend fun execute(
        conversationId: String,
        blocked: Boolean,
    ) {
        repository.setPeerBlocked(conversationId, blocked)
    }
}
