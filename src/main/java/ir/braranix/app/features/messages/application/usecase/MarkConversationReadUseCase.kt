/*
 * Marks one conversation as read through the repository; the return type is inferred from
 * repository.markRead.
 */
package ir.braranix.app.features.messages.application.usecase

import ir.braranix.app.features.messages.domain.repository.ChatRepository
import org.koin.core.annotation.Factory

@Factory
class MarkConversationReadUseCase(private val repository: ChatRepository) {
    suspend fun execute(conversationId: String) = repository.markRead(conversationId)
}
