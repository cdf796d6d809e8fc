/*
 * Sends a typing signal over the chat event source rather than the repository, without suspending.
 */
package ir.braranix.app.features.messages.application.usecase

import ir.braranix.app.features.messages.domain.ChatEventSource
import org.koin.core.annotation.Factory

@Factory
class NotifyTypingUseCase(private val source: ChatEventSource) {
    fun execute(conversationId: String) = source.sendTyping(conversationId)
}
