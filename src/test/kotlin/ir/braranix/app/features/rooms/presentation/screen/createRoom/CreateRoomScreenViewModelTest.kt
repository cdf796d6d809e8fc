/*
 * Checks CreateRoomScreenViewModel against ScriptedRooms. Submitting calls CreateRoomUseCase, and
 * a success pushes a LobbyScreen for the new room. A refusal either sets its error message or, for
 * ALREADY_IN_ROOM, keeps the old room id in state until the user confirms. effects is collected
 * from construction, so pushed() reads the latest navigation effect.
 */
package ir.braranix.app.features.rooms.presentation.screen.createRoom

import ir.braranix.app.coreui.screen.contract.CommonEffect
import ir.braranix.app.features.rooms.ScriptedRealtime
import ir.braranix.app.features.rooms.ScriptedRooms
import ir.braranix.app.features.rooms.application.usecase.CreateRoomUseCase
import ir.braranix.app.features.rooms.application.usecase.LeaveRoomUseCase
import ir.braranix.app.features.rooms.arg
import ir.braranix.app.features.rooms.collected
import ir.braranix.app.features.rooms.domain.model.RoomActionError
import ir.braranix.app.features.rooms.domain.model.RoomCommandResult
import ir.braranix.app.features.rooms.idle
import ir.braranix.app.features.rooms.othello
import ir.braranix.app.features.rooms.presentation.screen.lobby.LobbyScreen
import ir.braranix.app.shared.rooms.RoomVisibility
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CreateRoomScreenViewModelTest {
    private val realtime = ScriptedRealtime()
    private val rooms = ScriptedRooms()
    private val vm = CreateRoomScreenViewModel(CreateRoomUseCase(rooms), LeaveRoomUseCase(realtime), othello)
    /**
     * Collected right after construction, before any event, so no effect is missed.
     */
    private val effects = collected(vm.effect)

    /**
     * The chain of casts fails the test if the latest effect is not a Push of a LobbyScreen.
     */
    private fun pushed() = ((effects.last() as CreateRoomContract.Effect.Common).value as CommonEffect.Navigation.Push).screen as LobbyScreen

    private fun submit() {
        vm.handleEvents(CreateRoomContract.Event.OnSubmit)
        idle()
    }

    @Test
    fun aPrivateRoomIsCreatedAndItsLobbyOpens() {
        vm.handleEvents(CreateRoomContract.Event.OnVisibilitySelected(RoomVisibility.PRIVATE))
        submit()
        // The chosen visibility is passed to the create call.
        assertEquals(listOf("create othello PRIVATE"), rooms.calls)
        // r1 comes from ScriptedRooms' default createReply.
        assertEquals("r1", pushed().arg("roomId"))
        // The submitting flag is cleared once the create returns.
        assertFalse(vm.state.value.isSubmitting)
    }

    @Test
    fun refusalsShowTheirMessageOrOfferTheRoomTheUserIsIn() {
        // A plain refusal shows the server's message as the error.
        rooms.createReply = RoomCommandResult.Failure(RoomActionError("FORBIDDEN", "اجازه نداری"))
        submit()
        assertEquals("اجازه نداری", vm.state.value.errorMessage)

        // ALREADY_IN_ROOM carries the room the user is already in, and it goes into the dialog
        // state instead of the error message.
        rooms.createReply = RoomCommandResult.Failure(RoomActionError("ALREADY_IN_ROOM", "busy", roomId = "old"))
        submit()
        assertEquals("old", vm.state.value.alreadyInRoomDialogRoomId)
        // Confirming clears the dialog and pushes that room's lobby with resuming set to true.
        vm.handleEvents(CreateRoomContract.Event.OnAlreadyInRoomDialogConfirm); idle()
        assertNull(vm.state.value.alreadyInRoomDialogRoomId)
        assertEquals("old", pushed().arg("roomId"))
        assertEquals(true, pushed().arg("resuming"))
    }
}
