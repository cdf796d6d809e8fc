/*
 * Renders the chat message at a list index as a MessageRow, marking it as the user's own when its
 * senderId equals selfUserId.
 */
package ir.braranix.app.features.game.presentation.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ir.braranix.app.shared.rooms.ChatMessageDto

private class ChatPanelColumnItem(private val items: List<Any?>, private val selfUserId: String) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws ClassCastException if that element is not a ChatMessageDto.
        val m = items[index] as ChatMessageDto
        MessageRow(m, m.senderId == selfUserId)
    }
}
