/*
 * Defines the create-room screen's contract: an immutable State holding the chosen game, selected
 * visibility, submission flags and dialog data, the user Events the view model receives, and
 * Effects that wrap shared CommonEffect values for the handler.
 */
package ir.braranix.app.features.rooms.presentation.screen.createRoom

import ir.braranix.app.coreui.screen.contract.CommonEffect
import ir.braranix.app.coreui.screen.contract.ErrorState
import ir.braranix.app.coreui.screen.contract.UiEffect
import ir.braranix.app.coreui.screen.contract.UiEvent
import ir.braranix.app.coreui.screen.contract.UiState
import ir.braranix.app.shared.catalog.GameDto
import ir.braranix.app.shared.rooms.RoomVisibility

interface CreateRoomContract {
    /**
     * game has no default, so each State must be built with a GameDto; every other field starts as
     * not loading, not submitting, PUBLIC, with no error text and no dialog room.
     */
    data class State(
        val game: GameDto,
        override val isLoading: Boolean = false,
        val selectedVisibility: RoomVisibility = RoomVisibility.PUBLIC,
        val isSubmitting: Boolean = false,
        val errorMessage: String? = null,
        val alreadyInRoomDialogRoomId: String? = null,
    ) : UiState<Event> {
        /**
         * Always null, so this state never exposes an ErrorState; failure text is held in
         * errorMessage instead.
         */
        override val error: ErrorState<Event>? get() = null
    }

    sealed interface Event : UiEvent {
        data class OnVisibilitySelected(val visibility: RoomVisibility) : Event
        data object OnSubmit : Event
        data object OnAlreadyInRoomDialogConfirm : Event
        data object OnAlreadyInRoomDialogDismiss : Event
        data object OnAlreadyInRoomLeaveAndRetry : Event
    }

    sealed interface Effect : UiEffect {
        data class Common(val value: CommonEffect) : Effect
    }
}
