/*
 * Groups the public rooms screen's event, effect and state types: the UI sends refresh, join and
 * already-in-room dialog events, and the state tracks room loading, a join in progress, the room
 * the dialog is about and a join to retry after leaving. Effects only wrap common effects.
 */
package ir.braranix.app.features.rooms.presentation.screen.publicRooms

import ir.braranix.app.coreui.screen.contract.CommonEffect
import ir.braranix.app.coreui.screen.contract.ErrorState
import ir.braranix.app.coreui.screen.contract.UiEffect
import ir.braranix.app.coreui.screen.contract.UiEvent
import ir.braranix.app.coreui.screen.contract.UiState
import ir.braranix.app.shared.catalog.GameDto
import ir.braranix.app.shared.rooms.RoomSummaryDto

interface PublicRoomsContract {

    sealed interface Event : UiEvent {
        data object OnRefresh : Event
        data class OnRoomJoinClicked(val roomId: String) : Event
        data object OnAlreadyInRoomDialogConfirm : Event
        data object OnAlreadyInRoomDialogDismiss : Event
        data object OnAlreadyInRoomLeaveAndRetry : Event
    }

    sealed interface Effect : UiEffect {
        data class Common(val value: CommonEffect) : Effect
    }

    /**
     * isLoadingRooms starts as true, so a new state shows rooms loading before any fetch has
     * finished, while rooms starts empty.
     */
    data class State(
        val games: List<GameDto>,
        override val isLoading: Boolean = false,
        val rooms: List<RoomSummaryDto> = emptyList(),
        val isLoadingRooms: Boolean = true,
        val loadErrorMessage: String? = null,
        /** درخواست جوین برای این اتاق در حال اجراست */
        val joiningRoomId: String? = null,
        /** دیالوگ «قبلاً در اتاق دیگری هستی» — id اتاقی که کاربر می‌خواهد برود */
        val alreadyInRoomDialogRoomId: String? = null,
        /** بعد از خروج، جوین مجدد به این اتاق */
        val pendingJoinRoomId: String? = null,
    ) : UiState<Event> {
        /**
         * Always null, so this screen never reports errors through the shared error state; a
         * failed room load is kept in loadErrorMessage instead.
         */
        override val error: ErrorState<Event>?
            get() = null
    }
}
