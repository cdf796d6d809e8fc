package ir.braranix.app.features.messages.presentation.screen.privateChat

import ir.braranix.app.coreui.screen.contract.CommonEffect
import ir.braranix.app.coreui.screen.contract.ErrorState
import ir.braranix.app.coreui.screen.contract.UiEffect
import ir.braranix.app.coreui.screen.contract.UiEvent
import ir.braranix.app.coreui.screen.contract.UiState
import ir.braranix.app.shared.friends.FriendshipStatus
import ir.braranix.app.shared.safety.ReportReason

interface PrivateChatContract {

    /**
     * peerName and peerAvatarId have no defaults, so every State must be built with them.
     * isLoading starts true until the first load settles.
     */
    data class State(
        override val isLoading: Boolean = true,
        val messages: List<ChatMessageUi> = emptyList(),
        val draft: String = "",
        /** Non-null while composing a reply to this message. */
        val replyingTo: ChatMessageUi? = null,
        val peerName: String,
        val peerAvatarId: String,
        val peerUserId: String? = null,
        val hasOlder: Boolean = false,
        val isLoadingOlder: Boolean = false,
        /** Non-null when the opening load failed. */
        val loadErrorMessage: String? = null,
        /** The other side is currently typing. */
        val peerTyping: Boolean = false,
        /** I've blocked this peer. */
        val peerBlocked: Boolean = false,
        /** The peer is connected right now. */
        val peerOnline: Boolean = false,
        val peerLastSeenAt: Long? = null,
        /** Friendship between me and this peer. `null` while not yet known. */
        val friendship: FriendshipStatus? = null,
    ) : UiState<Event> {
        /**
         * Always null, so this screen never reports through the shared error slot. A failed
         * opening load is carried in loadErrorMessage instead.
         */
        override val error: ErrorState<Event>? get() = null
    }

    sealed interface Event : UiEvent {
        data class DraftChanged(val value: String) : Event
        data object SendClicked : Event
        /**
         * Targets one message by its clientId. It is distinct from Retry, which repeats the
         * opening load.
         */
        data class RetryClicked(val clientId: String) : Event
        data class ReplyClicked(val message: ChatMessageUi) : Event
        data object ReplyCancelled : Event
        data object LoadOlder : Event
        data object MessageCopied : Event
        data object FriendActionClicked : Event
        /** Send my own tag into the chat. */
        data object SendMyTagClicked : Event
        /** Retry the opening load after a failure. */
        data object Retry : Event
        data object BlockClicked : Event
        data object UnblockClicked : Event
        data class ReportSubmitted(val reason: ReportReason, val details: String?) : Event
    }

    sealed interface Effect : UiEffect {
        /**
         * The only effect case, so this screen emits nothing beyond the shared CommonEffect
         * values.
         */
        data class Common(val value: CommonEffect) : Effect
    }
}
