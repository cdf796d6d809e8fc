/*
 * Fetches presence for one conversation straight from the repository, passing its ApiResult
 * through unchanged so callers handle failure themselves.
 */
package ir.braranix.app.features.messages.application.usecase

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.features.messages.domain.repository.ChatRepository
import ir.braranix.app.shared.messages.PresenceDto
import org.koin.core.annotation.Factory

@Factory
class GetPresenceUseCase(private val repository: ChatRepository) {
    suspend fun execute(conversationId: String): ApiResult<PresenceDto> =
        repository.presence(conversationId)
}
