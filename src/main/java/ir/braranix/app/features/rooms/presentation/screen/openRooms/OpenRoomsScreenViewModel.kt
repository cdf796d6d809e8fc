/*
 * Drives the open-rooms list for one game. On creation it fetches the rooms once and also
 * subscribes to a live stream, and both write into state.rooms. Screen events either reload the
 * list or try a join, and joinRoom lets only one join run at a time through joiningRoomId. A join
 * failure whose RoomActionErrorException names a room opens an already-in-room dialog that records
 * that room and the requested one. The dialog events can then resume the old room, dismiss, or
 * leave it and retry.
 */
package ir.braranix.app.features.rooms.presentation.screen.openRooms

import cafe.adriel.voyager.core.model.screenModelScope
import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.coreui.screen.base.BaseViewModel
import ir.braranix.app.coreui.screen.contract.CommonEffect
import ir.braranix.app.features.rooms.application.usecase.GetOpenRoomsUseCase
import ir.braranix.app.features.rooms.application.usecase.JoinRoomUseCase
import ir.braranix.app.features.rooms.application.usecase.LeaveRoomUseCase
import ir.braranix.app.features.rooms.application.usecase.RoomActionErrorException
import ir.braranix.app.features.rooms.presentation.screen.lobby.LobbyScreen
import ir.braranix.app.shared.catalog.GameDto
import kotlinx.coroutines.launch
import org.koin.core.annotation.Factory
import org.koin.core.annotation.InjectedParam

/**
 * Koin creates one per screen with the chosen game as an injected parameter; the game seeds the
 * initial state, and its id keys every fetch and subscription.
 */
@Factory
class OpenRoomsScreenViewModel(
    private val getOpenRoomsUseCase: GetOpenRoomsUseCase,
    private val joinRoomUseCase: JoinRoomUseCase,
    private val leaveRoomUseCase: LeaveRoomUseCase,
    @InjectedParam game: GameDto
) : BaseViewModel<OpenRoomsContract.State, OpenRoomsContract.Event, OpenRoomsContract.Effect>(OpenRoomsContract.State(game = game)) {
    init {
        // The one-shot load sets the loading and error fields, while the live collector keeps
        // overwriting rooms, so whichever writes last wins.
        loadRooms()
        observeLive()
    }

    override fun handleEvents(event: OpenRoomsContract.Event) {
        when (event) {
            OpenRoomsContract.Event.OnAlreadyInRoomDialogConfirm -> {
                // The id is read before clearing, because setState nulls the field that navigation
                // needs.
                val roomId = state.value.alreadyInRoomDialogRoomId
                setState { copy(alreadyInRoomDialogRoomId = null) }
                // If no dialog room is set, confirming only clears state and navigates nowhere.
                roomId?.let { id ->
                    setEffect {
                        OpenRoomsContract.Effect.Common(CommonEffect.Navigation.Push(LobbyScreen(id, resuming = true)))
                    }
                }
            }
            OpenRoomsContract.Event.OnAlreadyInRoomDialogDismiss -> {
                setState { copy(alreadyInRoomDialogRoomId = null) }
            }
            OpenRoomsContract.Event.OnAlreadyInRoomLeaveAndRetry -> {
                val roomId = state.value.alreadyInRoomDialogRoomId
                val pendingId = state.value.pendingJoinRoomId
                // Both ids must still be present, so a repeated tap after they are cleared does
                // nothing.
                if (roomId != null && pendingId != null) {
                    // Both ids are cleared before the async leave, so the dialog closes at once.
                    setState { copy(alreadyInRoomDialogRoomId = null, pendingJoinRoomId = null) }
                    // Leave the room the user is already in, then retry joining the requested one
                    screenModelScope.launch {
                        // joinRoom runs only after the leave succeeds; on failure a toast shows
                        // the exception message or fallback text, and the join is not retried.
                        leaveRoomUseCase.execute(roomId).fold(
                            onSuccess = { joinRoom(pendingId) },
                            onFailure = { e ->
                                setEffect { OpenRoomsContract.Effect.Common(CommonEffect.ShowToast(e.message ?: "خروج از اتاق قبلی انجام نشد")) }
                            }
                        )
                    }
                }
            }
            OpenRoomsContract.Event.OnRefresh -> loadRooms()
            is OpenRoomsContract.Event.OnRoomJoinClicked -> joinRoom(event.roomId)
        }
    }

    private fun loadRooms() {
        // Clearing the old error means a refresh that succeeds shows no stale message.
        setState { copy(isLoadingRooms = true, loadErrorMessage = null) }
        screenModelScope.launch {
            when (val result = getOpenRoomsUseCase.execute(state.value.game.id)) {
                is ApiResult.Success -> setState { copy(rooms = result.data, isLoadingRooms = false) }
                is ApiResult.ServerError -> setState { copy(isLoadingRooms = false, loadErrorMessage = result.message) }
                is ApiResult.NetworkError -> setState { copy(isLoadingRooms = false, loadErrorMessage = "خطا در ارتباط با سرور") }
            }
        }
    }

    private fun observeLive() {
        screenModelScope.launch {
            // The game id is read once here, and collection lasts as long as screenModelScope.
            getOpenRoomsUseCase.observeLive(state.value.game.id)
                .collect { rooms -> setState { copy(rooms = rooms) } }
        }
    }

    private fun joinRoom(roomId: String) {
        // While a join is in flight, further clicks and dialog retries are dropped.
        if (state.value.joiningRoomId != null) return
        setState { copy(joiningRoomId = roomId) }
        screenModelScope.launch {
            // On success the lobby gets the room id from the response, not the clicked id, along
            // with startedNow.
            joinRoomUseCase.execute(roomId).fold(
                onSuccess = { dto ->
                    setState { copy(joiningRoomId = null) }
                    setEffect { OpenRoomsContract.Effect.Common(CommonEffect.Navigation.Push(LobbyScreen(roomId = dto.room.id, startedNow = dto.startedNow))) }
                },
                onFailure = { e ->
                    setState { copy(joiningRoomId = null) }
                    if (e is RoomActionErrorException && e.error.roomId != null) {
                        // The failed request's id is kept so the leave-and-retry path can join it
                        // again.
                        setState { copy(alreadyInRoomDialogRoomId = e.error.roomId, pendingJoinRoomId = roomId) }
                    } else {
                        setEffect {
                            // Other failures show the error's messageFa when it is a
                            // RoomActionErrorException, and a fixed fallback otherwise.
                            OpenRoomsContract.Effect.Common(CommonEffect.ShowToast(e.let { (it as? RoomActionErrorException)?.error?.messageFa ?: "خطا در ورود به اتاق" }))
                        }
                    }
                }
            )
        }
    }
}
