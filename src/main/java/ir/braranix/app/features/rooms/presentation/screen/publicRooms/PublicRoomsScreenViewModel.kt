/*
 * Drives the public rooms list: it loads rooms with a spinner on creation, then refetches every
 * five seconds in a loop tied to screenModelScope, replacing the rooms list only when a fetch
 * succeeds. Join clicks go through joinRoom, which allows one join at a time. A successful join
 * pushes the lobby. An error that names a room the user already occupies opens a dialog. The
 * dialog's confirm, dismiss and leave-and-retry events read and clear alreadyInRoomDialogRoomId
 * and pendingJoinRoomId in state.
 */
package ir.braranix.app.features.rooms.presentation.screen.publicRooms

import cafe.adriel.voyager.core.model.screenModelScope
import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.coreui.screen.base.BaseViewModel
import ir.braranix.app.coreui.screen.contract.CommonEffect
import ir.braranix.app.features.rooms.application.usecase.GetPublicRoomsUseCase
import ir.braranix.app.features.rooms.application.usecase.JoinRoomUseCase
import ir.braranix.app.features.rooms.application.usecase.LeaveRoomUseCase
import ir.braranix.app.features.rooms.application.usecase.RoomActionErrorException
import ir.braranix.app.features.rooms.presentation.screen.lobby.LobbyScreen
import ir.braranix.app.shared.catalog.GameDto
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.core.annotation.Factory
import org.koin.core.annotation.InjectedParam

@Factory
class PublicRoomsScreenViewModel(
    private val getPublicRoomsUseCase: GetPublicRoomsUseCase,
    private val joinRoomUseCase: JoinRoomUseCase,
    private val leaveRoomUseCase: LeaveRoomUseCase,
    @InjectedParam games: List<GameDto>,
) : BaseViewModel<PublicRoomsContract.State, PublicRoomsContract.Event, PublicRoomsContract.Effect>(
        initialState = PublicRoomsContract.State(games = games),
    ) {
    /**
     * The first load shows the spinner, while polling waits one interval before its first fetch,
     * so the two overlap only if the first request takes longer than five seconds.
     */
    init {
        load(showSpinner = true)
        startPolling()
    }

    override fun handleEvents(event: PublicRoomsContract.Event) {
        when (event) {
            is PublicRoomsContract.Event.OnRoomJoinClicked -> joinRoom(event.roomId)
            PublicRoomsContract.Event.OnRefresh -> load(showSpinner = true)
            PublicRoomsContract.Event.OnAlreadyInRoomDialogDismiss ->
                setState { copy(alreadyInRoomDialogRoomId = null) }
            PublicRoomsContract.Event.OnAlreadyInRoomDialogConfirm -> {
                // The id is read before setState clears it; reading it afterwards would give null
                // and skip the navigation.
                val goRoomId = state.value.alreadyInRoomDialogRoomId
                setState { copy(alreadyInRoomDialogRoomId = null) }
                if (goRoomId != null) {
                    setEffect { PublicRoomsContract.Effect.Common(CommonEffect.Navigation.Push(LobbyScreen(goRoomId, resuming = true))) }
                }
            }
            PublicRoomsContract.Event.OnAlreadyInRoomLeaveAndRetry -> {
                val oldRoomId = state.value.alreadyInRoomDialogRoomId
                // joinRoom stored this id together with the dialog id; if either is null the event
                // does nothing and the dialog stays open.
                val newRoomId = state.value.pendingJoinRoomId
                if (oldRoomId != null && newRoomId != null) {
                    setState { copy(alreadyInRoomDialogRoomId = null, pendingJoinRoomId = null) }
                    // Leave the current room first, then retry joining the requested one
                    screenModelScope.launch {
                        // The retry runs only after leaving succeeds; on failure the exception
                        // message, or a fixed fallback, is toasted, and the dialog is already
                        // closed.
                        leaveRoomUseCase.execute(oldRoomId)
                            .onSuccess { joinRoom(newRoomId) }
                            .onFailure { e -> setEffect { PublicRoomsContract.Effect.Common(CommonEffect.ShowToast(e.message ?: "خروج از اتاق قبلی انجام نشد")) } }
                    }
                }
            }
        }
    }

    private fun load(showSpinner: Boolean) {
        if (showSpinner) setState { copy(isLoadingRooms = true, loadErrorMessage = null) }
        screenModelScope.launch { fetch() }
    }

    /**
     * Shared by load and polling: every outcome clears isLoadingRooms, and failures keep the previous
     * rooms list.
     */
    private suspend fun fetch() {
        // A server error shows the server's message and a network error a fixed one;
        // loadErrorMessage is cleared only by a success or by a spinner load.
        when (val result = getPublicRoomsUseCase.execute()) {
            is ApiResult.Success -> setState { copy(isLoadingRooms = false, rooms = result.data, loadErrorMessage = null) }
            is ApiResult.ServerError -> setState { copy(isLoadingRooms = false, loadErrorMessage = result.message) }
            is ApiResult.NetworkError -> setState { copy(isLoadingRooms = false, loadErrorMessage = "خطا در ارتباط با سرور") }
        }
    }

    private fun startPolling() {
        screenModelScope.launch {
            // Runs until screenModelScope is cancelled, which ends the suspended delay; polls
            // never set isLoadingRooms, so background refreshes show no spinner, but their
            // failures still set the error message.
            while (true) {
                delay(POLL_INTERVAL_MS)
                fetch()
            }
        }
    }

    private fun joinRoom(roomId: String) {
        // Drops clicks while any join is in flight, e.g. tapping room B during room A's request is
        // ignored.
        if (state.value.joiningRoomId != null) return
        setState { copy(joiningRoomId = roomId) }
        screenModelScope.launch {
            val result = joinRoomUseCase.execute(roomId)
            // The guard is released before the result is handled, so the dialog or navigation
            // happens with joiningRoomId already null.
            setState { copy(joiningRoomId = null) }
            result
                .onSuccess { joinResult ->
                    setEffect {
                        PublicRoomsContract.Effect.Common(
                            CommonEffect.Navigation.Push(LobbyScreen(joinResult.room.id, startedNow = joinResult.startedNow)),
                        )
                    }
                }
                .onFailure { e ->
                    when {
                        // An already-in-room error is recognised by the room id it carries; the
                        // requested id is kept as pending so leave-and-retry can join it
                        // afterwards.
                        e is RoomActionErrorException && e.error.roomId != null ->
                            setState { copy(alreadyInRoomDialogRoomId = e.error.roomId!!, pendingJoinRoomId = roomId) }
                        else -> setEffect {
                            PublicRoomsContract.Effect.Common(
                                CommonEffect.ShowToast((e as? RoomActionErrorException)?.error?.messageFa ?: "خطا در ورود به اتاق"),
                            )
                        }
                    }
                }
        }
    }

    private companion object {
        /**
         * The delay counts from the end of one fetch, so the real period is five seconds plus the
         * request time.
         */
        const val POLL_INTERVAL_MS = 5_000L
    }
}
