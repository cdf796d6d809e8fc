package ir.braranix.app.features.rooms.presentation.screen.lobby

import ir.braranix.app.coreui.screen.contract.CommonEffect
import ir.braranix.app.coreui.screen.contract.ErrorState
import ir.braranix.app.coreui.screen.contract.UiEffect
import ir.braranix.app.coreui.screen.contract.UiEvent
import ir.braranix.app.coreui.screen.contract.UiState
import ir.braranix.app.shared.catalog.GameDto
import ir.braranix.app.shared.friends.FriendDto
import ir.braranix.app.shared.rooms.RoomStateDto

/**
 * MVI contract for the in-room Lobby screen.
 */
interface LobbyContract {

    /**
     * roomId is the only field without a default, so a State always names its room before
     * roomState loads.
     */
    data class State(
        val roomId: String,
        override val isLoading: Boolean = false,
        val roomState: RoomStateDto? = null,
        val selfUserId: String? = null,
        /** Whether the exit confirmation dialog is shown. */
        val showExitConfirm: Boolean = false,
        /** Whether the start countdown is shown. */
        val showStartCountdown: Boolean = false,
        /** One-shot snackbar text. */
        val snackbarMessage: String? = null,
        /** Whether the "share room" sheet is shown. */
        val showShare: Boolean = false,
        /** The user's friends list, used by the share sheet to send room invites. */
        val friends: List<FriendDto>? = null,
        /** User ids whose invite is currently being sent. */
        val sendingTo: Set<String> = emptySet(),
        /** User ids that successfully received an invite. */
        val sentTo: Set<String> = emptySet(),
        /** Game details for the room; null until loaded. */
        val game: GameDto? = null,
    ) : UiState<Event> {
        /**
         * Always null, so this state never reports an error through ErrorState; failures have to
         * surface another way, such as snackbarMessage.
         */
        override val error: ErrorState<Event>?
            get() = null

        /**
         * False while roomState is null or no player matches. Ids compare ignoring case, and the
         * matching player must also carry isOwner; being in the room alone is not enough.
         */
        val isOwner: Boolean
            get() = roomState?.players?.any { it.userId.equals(selfUserId, ignoreCase = true) && it.isOwner } == true
    }

    sealed interface Event : UiEvent {
        data object OnExitClicked : Event
        data object OnExitConfirmed : Event
        data object OnExitDismissed : Event
        /** "Start game" pressed. */
        data object OnStartClicked : Event
        data object OnSnackbarShown : Event
        /** The start countdown finished. */
        data object OnCountdownFinished : Event
        /** Show the share sheet. */
        data object OnShareClicked : Event
        data object OnShareDismissed : Event
        /** Copy the room code to clipboard. */
        data object OnCopyCodeClicked : Event
        /** Share the room code through another app. */
        data object OnShareExternalClicked : Event
        /** Send a room invite to [friend]. */
        data class OnSendInviteToFriend(val friend: FriendDto) : Event
    }

    sealed interface Effect : UiEffect {
        /**
         * The only effect this screen emits; anything it sends must be expressible as a
         * CommonEffect.
         */
        data class Common(val value: CommonEffect) : Effect
    }
}
