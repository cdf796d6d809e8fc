package ir.braranix.app.features.rooms.presentation.screen.joinByCode

import ir.braranix.app.coreui.screen.contract.CommonEffect
import ir.braranix.app.coreui.screen.contract.ErrorState
import ir.braranix.app.coreui.screen.contract.UiEffect
import ir.braranix.app.coreui.screen.contract.UiEvent
import ir.braranix.app.coreui.screen.contract.UiState

interface JoinByCodeContract {
    /**
     * All fields have defaults, so State() is the starting screen: empty code, no error, nothing
     * submitting and no dialog open.
     */
    data class State(
        override val isLoading: Boolean = false,
        val code: String = "",
        val isError: Boolean = false,
        val errorMessage: String = "اتاقی با این کد پیدا نشد",
        val isSubmitting: Boolean = false,
        /** Counter whose change triggers a shake animation on the code input. */
        val shakeTrigger: Int = 0,
        /** True when the update-required dialog should be shown. */
        val showUpdateRequiredDialog: Boolean = false,
        /**
         * Non-null while the "already in another room" dialog is shown.
         * Holds the id of the room the user is currently in.
         */
        val alreadyInRoomDialogRoomId: String? = null,
    ) : UiState<Event> {
        /**
         * Always null: this screen keeps its failures in isError and errorMessage, so the shared
         * ErrorState path never applies here.
         */
        override val error: ErrorState<Event>?
            get() = null
    }

    sealed interface Event : UiEvent {
        data class OnCodeChanged(val value: String) : Event
        data object OnSubmit : Event
        data object OnUpdateRequiredDialogDismiss : Event
        /** Update button of the update-required dialog was clicked. */
        data object OnUpdateAppClicked : Event
        /** Fired when the shake animation completes. */
        data object OnShakeFinished : Event
        /** User chose to leave the current room and retry joining. */
        data object OnAlreadyInRoomLeaveAndRetry : Event
        /** User dismissed the "already in another room" dialog. */
        data object OnAlreadyInRoomDialogDismiss : Event
        data object OnAlreadyInRoomDialogConfirm : Event
    }

    /**
     * Sealed so the handler's when over Effect stays exhaustive without an else branch.
     */
    sealed interface Effect : UiEffect {
        /** Wraps a shared common effect. */
        data class Common(val value: CommonEffect) : Effect
        /** Opens the current store link so the user can get a newer version. */
        data object OpenStoreLink : Effect
    }
}
