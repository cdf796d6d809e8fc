/*
 * Exposes the event source's socket events as a Flow of ChatSocketEvent, using the same source
 * type that NotifyTypingUseCase sends typing signals through.
 */
package ir.braranix.app.features.messages.application.usecase

import ir.braranix.app.features.messages.domain.ChatEventSource
import ir.braranix.app.features.messages.domain.ChatSocketEvent
import kotlinx.coroutines.flow.Flow
import org.koin.core.annotation.Factory

@Factory
class ObserveChatEventsUseCase(private val source: ChatEventSource) {
    fun execute(): Flow<ChatSocketEvent> = source.events()
}
