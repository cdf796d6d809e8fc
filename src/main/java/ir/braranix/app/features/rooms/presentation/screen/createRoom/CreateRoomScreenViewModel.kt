/*
 * Runs the room-creation screen: UI events change the chosen visibility or start a create request,
 * and the result either opens the new room's lobby or stores an error message or the id of a room
 * the user is already in. That stored id shows a dialog whose events open the existing room, leave
 * it and retry, or dismiss it. Both requests run in screenModelScope, with isSubmitting set before
 * each call and cleared when it returns.
 */
package ir.braranix.app.features.rooms.presentation.screen.createRoom

import cafe.adriel.voyager.core.model.screenModelScope
import ir.braranix.app.coreui.screen.base.BaseViewModel
import ir.braranix.app.coreui.screen.contract.CommonEffect
import ir.braranix.app.features.rooms.application.usecase.CreateRoomUseCase
import ir.braranix.app.features.rooms.application.usecase.LeaveRoomUseCase
import ir.braranix.app.features.rooms.domain.model.RoomCommandResult
import ir.braranix.app.features.rooms.presentation.screen.lobby.LobbyScreen
import ir.braranix.app.shared.catalog.GameDto
import kotlinx.coroutines.launch
import org.koin.core.annotation.Factory
import org.koin.core.annotation.InjectedParam

/**
 * Koin builds a new instance on each request; the game passed at injection time seeds the initial
 * state.
 */
@Factory
class CreateRoomScreenViewModel(
    private val createRoomUseCase: CreateRoomUseCase,
    private val leaveRoomUseCase: LeaveRoomUseCase,
    @InjectedParam game: GameDto,
) : BaseViewModel<CreateRoomContract.State, CreateRoomContract.Event, CreateRoomContract.Effect>(
    initialState = CreateRoomContract.State(game = game),
) {
    override fun handleEvents(event: CreateRoomContract.Event) {
        when (event) {
            is CreateRoomContract.Event.OnVisibilitySelected -> setState { copy(selectedVisibility = event.visibility) }
            CreateRoomContract.Event.OnSubmit -> submit()
            CreateRoomContract.Event.OnAlreadyInRoomDialogConfirm -> {
                // The id is read before the dialog state is cleared, then used to open the
                // existing room.
                val roomId = state.value.alreadyInRoomDialogRoomId
                setState { copy(alreadyInRoomDialogRoomId = null) }
                if (roomId != null) {
                    // resuming = true marks re-entry into an existing room, unlike the plain push
                    // after a successful create.
                    setEffect { CreateRoomContract.Effect.Common(CommonEffect.Navigation.Push(LobbyScreen(roomId, resuming = true))) }
                }
            }
            CreateRoomContract.Event.OnAlreadyInRoomLeaveAndRetry -> {
                val oldRoomId = state.value.alreadyInRoomDialogRoomId
                // With no stored id, this event does nothing.
                if (oldRoomId != null) {
                    // Clearing the dialog id here is why oldRoomId is captured first; isSubmitting
                    // blocks a second submit while the leave request runs.
                    setState { copy(isSubmitting = true, errorMessage = null, alreadyInRoomDialogRoomId = null) }
                    screenModelScope.launch {
                        val leaveResult = leaveRoomUseCase.execute(oldRoomId)
                        leaveResult.onSuccess {
                            // The flag must be reset before submit(), which returns at once while
                            // isSubmitting is true.
                            setState { copy(isSubmitting = false) }
                            submit()
                        }
                        leaveResult.onFailure { error ->
                            setState { copy(isSubmitting = false, errorMessage = error.message ?: "خروج از اتاق قبلی انجام نشد") }
                        }
                    }
                }
            }
            CreateRoomContract.Event.OnAlreadyInRoomDialogDismiss -> setState { copy(alreadyInRoomDialogRoomId = null) }
        }
    }

    private fun submit() {
        // Ignores repeat submits, such as taps while a request is in flight.
        if (state.value.isSubmitting) return
        setState { copy(isSubmitting = true, errorMessage = null) }
        screenModelScope.launch {
            // Game id and visibility are read from the current state inside the coroutine.
            when (val result = createRoomUseCase.execute(state.value.game.id, state.value.selectedVisibility)) {
                is RoomCommandResult.Success -> {
                    setState { copy(isSubmitting = false) }
                    setEffect { CreateRoomContract.Effect.Common(CommonEffect.Navigation.Push(LobbyScreen(result.data.room.id))) }
                }

                is RoomCommandResult.Failure -> {
                    val error = result.error
                    // Only an ALREADY_IN_ROOM failure with a room id opens the dialog; any other
                    // failure, including that code without an id, shows messageFa.
                    if (error.code == "ALREADY_IN_ROOM" && error.roomId != null) {
                        setState { copy(isSubmitting = false, alreadyInRoomDialogRoomId = error.roomId) }
                    } else {
                        setState { copy(isSubmitting = false, errorMessage = error.messageFa) }
                    }
                }
            }
        }
    }
}
