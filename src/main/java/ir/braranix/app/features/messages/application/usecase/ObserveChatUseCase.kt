/*
 * Wraps repository calls for one conversation: a stream of its cached chat and two loaders. The
 * loaders return only ApiResult<Unit>, so loaded messages reach callers through observe().
 */
package ir.braranix.app.features.messages.application.usecase

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.features.messages.domain.local.CachedChat
import ir.braranix.app.features.messages.domain.repository.ChatRepository
import kotlinx.coroutines.flow.Flow
import org.koin.core.annotation.Factory

/** Observes a chat and loads its latest and older messages. */
@Factory
class ObserveChatUseCase(private val repository: ChatRepository) {
    /**
     * May emit null when no cached chat exists for the id.
     */
    fun observe(conversationId: String): Flow<CachedChat?> = repository.observeChat(conversationId)

    suspend fun refreshLatest(conversationId: String): ApiResult<Unit> =
        repository.refreshLatest(conversationId)

    /**
     * Fetches an earlier page; success or failure comes back here, while the messages arrive
     * through observe().
     */
    suspend fun loadOlder(conversationId: String): ApiResult<Unit> =
        repository.loadOlder(conversationId)
}
