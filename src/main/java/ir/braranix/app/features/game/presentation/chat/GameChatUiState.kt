/*
 * Immutable in-game chat state: messages, open and muted flags, an unread count and an optional
 * toast message.
 */
package ir.braranix.app.features.game.presentation.chat

import ir.braranix.app.shared.rooms.ChatMessageDto

data class GameChatUiState(
    val messages: List<ChatMessageDto> = emptyList(),
    val isOpen: Boolean = false,
    val isMuted: Boolean = false,
    val unreadCount: Int = 0,
    val toast: ChatMessageDto? = null,
)
