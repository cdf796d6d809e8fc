/*
 * Starts or looks up a conversation with a peer named by tag or by user id. Both are nullable and
 * passed through unchanged, so the repository decides which one is required.
 */
package ir.braranix.app.features.messages.application.usecase

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.features.messages.domain.repository.ChatRepository
import ir.braranix.app.shared.messages.ConversationDto
import org.koin.core.annotation.Factory

@Factory
class StartConversationUseCase(private val repository: ChatRepository) {
    /** Returns the conversation with the given peer. */
    suspend fun execute(peerTag: String?, peerUserId: String?): ApiResult<ConversationDto> =
        repository.startConversation(peerTag, peerUserId)
}
