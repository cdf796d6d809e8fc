/*
 * Runs the join-by-code screen, turning typed input and dialog events into state updates and
 * one-shot navigation or store-link effects. Input is cleaned by sanitizeCode, and a join starts
 * on its own once the code reaches six characters. submit uses isSubmitting so that only one
 * request runs at a time. A join result leads to one of four outcomes: push the lobby, open the
 * already-in-room dialog with the conflicting room id, open the update-required dialog, or show a
 * shake error. The already-in-room dialog can either resume that room or leave it and retry the
 * same code.
 */
package ir.braranix.app.features.rooms.presentation.screen.joinByCode

import cafe.adriel.voyager.core.model.screenModelScope
import ir.braranix.app.coreui.screen.base.BaseViewModel
import ir.braranix.app.coreui.screen.contract.CommonEffect
import ir.braranix.app.features.rooms.application.usecase.JoinRoomByCodeUseCase
import ir.braranix.app.features.rooms.application.usecase.LeaveRoomUseCase
import ir.braranix.app.features.rooms.domain.model.RoomCommandResult
import ir.braranix.app.features.rooms.presentation.screen.lobby.LobbyScreen
import kotlinx.coroutines.launch
import org.koin.core.annotation.Factory

@Factory
class JoinByCodeScreenViewModel(
    private val joinRoomByCodeUseCase: JoinRoomByCodeUseCase,
    private val leaveRoomUseCase: LeaveRoomUseCase,
) : BaseViewModel<JoinByCodeContract.State, JoinByCodeContract.Event, JoinByCodeContract.Effect>(
    JoinByCodeContract.State(),
) {
    override fun handleEvents(event: JoinByCodeContract.Event) {
        when (event) {
            is JoinByCodeContract.Event.OnCodeChanged -> onCodeChanged(event.value)
            JoinByCodeContract.Event.OnSubmit -> submit()
            // Only isError is cleared here, so errorMessage keeps its last text until a later
            // failure replaces it.
            JoinByCodeContract.Event.OnShakeFinished -> setState { copy(isError = false) }
            JoinByCodeContract.Event.OnAlreadyInRoomDialogConfirm -> {
                // The room id is read before the next line sets it to null, because after that the
                // state no longer holds it.
                val roomId = state.value.alreadyInRoomDialogRoomId
                setState { copy(alreadyInRoomDialogRoomId = null) }
                if (roomId != null) {
                    setEffect {
                        JoinByCodeContract.Effect.Common(
                            CommonEffect.Navigation.Push(LobbyScreen(roomId = roomId, resuming = true)),
                        )
                    }
                }
            }
            JoinByCodeContract.Event.OnAlreadyInRoomLeaveAndRetry -> {
                // If the dialog has already been cleared, handleEvents returns without leaving any
                // room.
                val roomId = state.value.alreadyInRoomDialogRoomId ?: return
                setState { copy(isSubmitting = true, alreadyInRoomDialogRoomId = null) }
                screenModelScope.launch {
                    leaveRoomUseCase.execute(roomId)
                        .onSuccess {
                            // isSubmitting must be false before submit() is called, or submit's
                            // guard would return at once and the retry would never run.
                            setState { copy(isSubmitting = false) }
                            submit()
                        }
                        .onFailure { error ->
                            setState {
                                copy(
                                    isSubmitting = false,
                                    shakeTrigger = shakeTrigger + 1,
                                    isError = true,
                                    errorMessage = error.message ?: "خروج از اتاق قبلی انجام نشد",
                                )
                            }
                        }
                }
            }
            JoinByCodeContract.Event.OnAlreadyInRoomDialogDismiss ->
                setState { copy(alreadyInRoomDialogRoomId = null) }

            JoinByCodeContract.Event.OnUpdateRequiredDialogDismiss ->
                setState { copy(showUpdateRequiredDialog = false) }

            JoinByCodeContract.Event.OnUpdateAppClicked ->
                setEffect { JoinByCodeContract.Effect.OpenStoreLink }
        }
    }

    private fun onCodeChanged(raw: String) {
        val sanitized = sanitizeCode(raw)
        setState { copy(code = sanitized, isError = false) }
        // sanitizeCode caps the code at six characters, so a length of six means the code is
        // complete. For example, "ab-cd e2f" becomes "ABCDE2", and the join starts straight away.
        if (sanitized.length == 6) {
            submit()
        }
    }

    private fun submit() {
        val code = state.value.code
        // This guard stops duplicate requests while a join or leave is running, and it also blocks
        // incomplete codes.
        if (state.value.isSubmitting || code.length != 6) return
        setState { copy(isSubmitting = true) }
        screenModelScope.launch {
            when (val result = joinRoomByCodeUseCase.execute(code)) {
                is RoomCommandResult.Success -> {
                    setState { copy(isSubmitting = false) }
                    setEffect {
                        JoinByCodeContract.Effect.Common(
                            CommonEffect.Navigation.Push(
                                LobbyScreen(
                                    roomId = result.data.room.id,
                                    startedNow = result.data.startedNow,
                                ),
                            ),
                        )
                    }
                }

                is RoomCommandResult.Failure -> {
                    val error = result.error
                    // An ALREADY_IN_ROOM error with no roomId does not open the dialog. It falls
                    // through to the generic error branch below.
                    if (error.code == "ALREADY_IN_ROOM" && error.roomId != null) {
                        setState {
                            copy(
                                isSubmitting = false,
                                alreadyInRoomDialogRoomId = error.roomId,
                            )
                        }
                    } else if (error.code == "UPDATE_REQUIRED") {
                        setState { copy(isSubmitting = false, showUpdateRequiredDialog = true) }
                    } else {
                        // shakeTrigger is raised on every failure so that the same error twice in
                        // a row still changes state. OnShakeFinished or the next edit sets isError
                        // back to false.
                        setState {
                            copy(
                                isSubmitting = false,
                                shakeTrigger = shakeTrigger + 1,
                                isError = true,
                                errorMessage = error.messageFa,
                            )
                        }
                    }
                }
            }
        }
    }
}
