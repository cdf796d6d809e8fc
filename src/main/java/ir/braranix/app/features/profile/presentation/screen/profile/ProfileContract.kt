/*
 * Defines the profile screen's state, the events its view model handles and the single kind of
 * effect it forwards. State starts out loading with no user. Editing, saving, a pending avatar
 * choice and the logout dialog are separate flags that the view model sets and clears as events
 * arrive, and every failure message is carried in loadError.
 */
package ir.braranix.app.features.profile.presentation.screen.profile

import ir.braranix.app.coreui.screen.contract.CommonEffect
import ir.braranix.app.coreui.screen.contract.ErrorState
import ir.braranix.app.coreui.screen.contract.UiEffect
import ir.braranix.app.coreui.screen.contract.UiEvent
import ir.braranix.app.coreui.screen.contract.UiState
import ir.braranix.app.shared.users.MeResponse

interface ProfileContract {
    data class State(
        override val isLoading: Boolean = true,
        val loadError: ErrorState<Event>? = null,
        val me: MeResponse? = null,
        val avatars: List<String> = emptyList(),
        val isEditing: Boolean = false,
        val editedName: String = "",
        val isSaving: Boolean = false,
        val pendingAvatarId: String? = null,
        val showLogoutConfirm: Boolean = false,
    ) : UiState<Event> {
        // Load failures are exposed through loadError instead.
        override val error: ErrorState<Event>?
            get() = null
    }

    sealed interface Event : UiEvent {
        data object StartEditing : Event
        data class NameChanged(val value: String) : Event
        data object CancelEditing : Event
        /**
         * SaveName sends only the edited name. SaveProfile sends whichever of name and avatar
         * changed. SaveAvatar sends only the pending avatar.
         */
        data object SaveName : Event
        data object SaveProfile : Event
        data object SaveAvatar : Event
        data class AvatarSelected(val avatarId: String) : Event
        data object LogoutClicked : Event
        data object LogoutConfirmed : Event
        data object LogoutDismissed : Event
        data object Retry : Event
    }

    sealed interface Effect : UiEffect {
        /**
         * Wraps a shared CommonEffect so the screen handler can pass it on to the common effect
         * handling.
         */
        data class Common(val value: CommonEffect) : Effect
    }
}
