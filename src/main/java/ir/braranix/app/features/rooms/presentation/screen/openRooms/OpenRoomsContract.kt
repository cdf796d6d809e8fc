/*
 * Declares the open-rooms screen contract. State holds the chosen game, the fetched rooms with
 * their own loading flag and error message, and nullable room ids that track a join in progress,
 * an already-in-room dialog and a pending join. Events cover refresh, joining and that dialog, and
 * the only effect wraps a shared common effect.
 */
package ir.braranix.app.features.rooms.presentation.screen.openRooms

import ir.braranix.app.coreui.screen.contract.CommonEffect
import ir.braranix.app.coreui.screen.contract.ErrorState
import ir.braranix.app.coreui.screen.contract.UiEffect
import ir.braranix.app.coreui.screen.contract.UiEvent
import ir.braranix.app.coreui.screen.contract.UiState
import ir.braranix.app.shared.catalog.GameDto
import ir.braranix.app.shared.rooms.RoomSummaryDto

interface OpenRoomsContract {

    /**
     * A new state shows the rooms as loading, since isLoadingRooms defaults to true while
     * isLoading defaults to false.
     */
    data class State(
        val game: GameDto,
        override val isLoading: Boolean = false,
        val rooms: List<RoomSummaryDto> = emptyList(),
        val isLoadingRooms: Boolean = true,
        val loadErrorMessage: String? = null,
        val joiningRoomId: String? = null,
        val alreadyInRoomDialogRoomId: String? = null,
        val pendingJoinRoomId: String? = null,
    ) : UiState<Event> {
        /**
         * Declared in the body rather than the constructor, so it is always null and is left out
         * of copy and equals.
         */
        override val error: ErrorState<Event>? = null
    }

    sealed interface Event : UiEvent {
        data object OnRefresh : Event
        data class OnRoomJoinClicked(val roomId: String) : Event
        data object OnAlreadyInRoomLeaveAndRetry : Event
        data object OnAlreadyInRoomDialogDismiss : Event
        data object OnAlreadyInRoomDialogConfirm : Event
    }

    sealed interface Effect : UiEffect {
        data class Common(val value: CommonEffect) : Effect
    }
}
