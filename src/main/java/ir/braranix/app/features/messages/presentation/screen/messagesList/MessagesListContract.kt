/*
 * Holds the conversation list screen's state, the events it accepts and the effects it emits.
 * State keeps the loaded conversations and the raw search text, and filtered derives the visible
 * list from both on every read.
 */
package ir.braranix.app.features.messages.presentation.screen.messagesList

import ir.braranix.app.coreui.screen.contract.CommonEffect
import ir.braranix.app.coreui.screen.contract.ErrorState
import ir.braranix.app.coreui.screen.contract.UiEffect
import ir.braranix.app.coreui.screen.contract.UiEvent
import ir.braranix.app.coreui.screen.contract.UiState
import ir.braranix.app.shared.messages.ConversationDto

interface MessagesListContract {

    data class State(
        override val isLoading: Boolean = false,
        val isFirstLoad: Boolean = true,
        val conversations: List<ConversationDto> = emptyList(),
        val query: String = "",
        val loadErrorMessage: String? = null,
    ) : UiState<Event> {
        /**
         * Always null, whatever loadErrorMessage holds.
         */
        override val error: ErrorState<Event>? get() = null

        val filtered: List<ConversationDto>
            get() {
                // A blank or all-whitespace query returns conversations unfiltered.
                val q = query.trim()
                if (q.isEmpty()) return conversations
                // Example: " @Ali " gives q "@Ali" and qLower "Ali"; tag "@alice" is stripped to
                // "alice" and matches case-insensitively, while name and message text are checked
                // against "@Ali"; a null last message counts as empty.
                val qLower = q.removePrefix("@")
                return conversations.filter { c ->
                    c.peer.displayName.contains(q, ignoreCase = true) ||
                        c.peer.tag.removePrefix("@").contains(qLower, ignoreCase = true) ||
                        c.lastMessageText.orEmpty().contains(q, ignoreCase = true)
                }
            }
    }

    sealed interface Event : UiEvent {
        data object Refresh : Event
        data class QueryChanged(val value: String) : Event
        data class ConversationClicked(val conversation: ConversationDto) : Event
    }

    sealed interface Effect : UiEffect {
        data class Common(val value: CommonEffect) : Effect
    }
}
