/*
 * Exposes the conversation list as a stream and offers a separate refresh. The refresh returns
 * only success or failure as ApiResult<Unit>, so callers read the updated list from observe().
 */
package ir.braranix.app.features.messages.application.usecase

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.features.messages.domain.repository.ChatRepository
import ir.braranix.app.shared.messages.ConversationDto
import kotlinx.coroutines.flow.Flow
import org.koin.core.annotation.Factory

/** Observes the conversation list and refreshes it. */
@Factory
class GetConversationsUseCase(private val repository: ChatRepository) {
    fun observe(): Flow<List<ConversationDto>> = repository.observeConversations()

    suspend fun refresh(): ApiResult<Unit> = repository.refreshConversations()
}
