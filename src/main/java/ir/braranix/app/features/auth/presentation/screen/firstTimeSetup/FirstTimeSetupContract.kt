/*
 * Declares the state, events and effects of a first-time setup form in which a user edits a
 * display name, picks an avatar from a list and confirms. The State starts from the signed-in
 * user's MeResponse.
 */
package ir.braranix.app.features.auth.presentation.screen.firstTimeSetup

import ir.braranix.app.coreui.screen.contract.CommonEffect
import ir.braranix.app.coreui.screen.contract.ErrorState
import ir.braranix.app.coreui.screen.contract.UiEffect
import ir.braranix.app.coreui.screen.contract.UiEvent
import ir.braranix.app.coreui.screen.contract.UiState
import ir.braranix.app.shared.users.MeResponse

interface FirstTimeSetupContract {
    /**
     * name and avatarId are filled from user when the State is built, so the form opens prefilled;
     * copy(user = ...) keeps the current name and avatarId instead of taking them from the new
     * user.
     */
    data class State(
        override val isLoading: Boolean = false,
        val formError: ErrorState<Event>? = null,
        val user: MeResponse,
        val name: String = user.displayName,
        val avatarId: String = user.avatarId,
        val avatars: List<String> = emptyList(),
        val isSaving: Boolean = false
    ) : UiState<Event> {
        // Errors are shown through formError instead of the screen-level error.
        override val error: ErrorState<Event>?
            get() = null
    }

    sealed interface Event : UiEvent {
        data class NameChanged(val value: String) : Event
        data class AvatarSelected(val avatarId: String) : Event
        data object Confirm : Event
    }

    sealed interface Effect : UiEffect {
        /**
         * Common wraps a shared CommonEffect so that screen-wide effects can travel through this
         * screen's own Effect type.
         */
        data class Common(val value: CommonEffect) : Effect
    }
}
