/*
 * Checks JoinByCodeScreenViewModel with a real RoomRepositoryImpl whose joins go through
 * ScriptedRealtime. A typed code is normalized before it reaches state, and a complete
 * six-character code submits itself without OnSubmit. A failed join becomes state: a
 * RoomCommandException supplies its code and message, and any other exception maps to the UNKNOWN
 * message. effects is collected from construction, so pushedLobby() reads the last Push.
 */
package ir.braranix.app.features.rooms.presentation.screen.joinByCode

import io.ktor.client.HttpClient
import ir.braranix.app.core.realtime.RoomCommandException
import ir.braranix.app.coreui.screen.contract.CommonEffect
import ir.braranix.app.features.rooms.ScriptedRealtime
import ir.braranix.app.features.rooms.application.usecase.JoinRoomByCodeUseCase
import ir.braranix.app.features.rooms.application.usecase.LeaveRoomUseCase
import ir.braranix.app.features.rooms.arg
import ir.braranix.app.features.rooms.collected
import ir.braranix.app.features.rooms.idle
import ir.braranix.app.features.rooms.infrastructure.repository.RoomRepositoryImpl
import ir.braranix.app.features.rooms.player
import ir.braranix.app.features.rooms.presentation.screen.lobby.LobbyScreen
import ir.braranix.app.features.rooms.roomState
import ir.braranix.app.shared.rooms.RoomErrorCodes
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JoinByCodeScreenViewModelTest {
    private val realtime = ScriptedRealtime()
    /**
     * The join-by-code use case goes through the repository, which is built on realtime here, so
     * its joins land in realtime.sent.
     */
    private val vm = JoinByCodeScreenViewModel(
        JoinRoomByCodeUseCase(RoomRepositoryImpl(HttpClient(), realtime)),
        LeaveRoomUseCase(realtime),
    )
    private val effects = collected(vm.effect)

    /**
     * Each call replaces the whole field; idle() lets a submission triggered by the change run.
     */
    private fun type(text: String) {
        vm.handleEvents(JoinByCodeContract.Event.OnCodeChanged(text))
        idle()
    }

    private fun pushedLobby(): LobbyScreen =
        ((effects.last() as JoinByCodeContract.Effect.Common).value as CommonEffect.Navigation.Push).screen as LobbyScreen

    @Test
    fun aSixCharacterCodeJoinsOverTheSocketAndOpensTheLobby() {
        realtime.joinReply = { _, _ -> Result.success(roomState("r7", player("u1", 0, owner = true))) }

        // Letters are uppercased; O, 0, I, 1 and anything not alphanumeric never reach the server.
        type("ab-0I1c")
        assertEquals("ABC", vm.state.value.code)
        assertEquals(emptyList<String>(), realtime.sent)

        // "abc23o4" loses the "o" and becomes "ABC234". Six characters join at once.
        type("abc23o4")
        assertEquals(listOf("join code=ABC234"), realtime.sent)
        assertEquals("r7", pushedLobby().arg("roomId"))
        assertFalse(vm.state.value.isSubmitting)
    }

    @Test
    fun serverRefusalsBecomeMessagesAndDialogs() {
        realtime.joinReply = { _, _ -> Result.failure(RoomCommandException("ROOM_NOT_FOUND", "اتاقی با این کد نیست")) }
        // Six characters, so typing alone submits, and this join is refused.
        type("XYZ789")
        with(vm.state.value) {
            assertTrue(isError)
            assertEquals("اتاقی با این کد نیست", errorMessage)
            // shakeTrigger counts failures, so the UI can run its shake again each time.
            assertEquals(1, shakeTrigger)
        }

        realtime.joinReply = { _, _ -> Result.failure(IOException("socket closed")) }
        // OnSubmit retries the code in state. A non-room exception shows the UNKNOWN message, and
        // shakeTrigger goes up to 2.
        vm.handleEvents(JoinByCodeContract.Event.OnSubmit); idle()
        assertEquals(RoomErrorCodes.messageFa(RoomErrorCodes.UNKNOWN), vm.state.value.errorMessage)
        assertEquals(2, vm.state.value.shakeTrigger)

        // UPDATE_REQUIRED raises its own dialog flag.
        realtime.joinReply = { _, _ -> Result.failure(RoomCommandException("UPDATE_REQUIRED", "update")) }
        vm.handleEvents(JoinByCodeContract.Event.OnSubmit); idle()
        assertTrue(vm.state.value.showUpdateRequiredDialog)

        // Already seated elsewhere: the dialog offers to leave that room and join this one.
        realtime.joinReply = { _, _ -> Result.failure(RoomCommandException("ALREADY_IN_ROOM", "busy", roomId = "old")) }
        vm.handleEvents(JoinByCodeContract.Event.OnSubmit); idle()
        assertEquals("old", vm.state.value.alreadyInRoomDialogRoomId)

        realtime.joinReply = { _, _ -> Result.success(roomState("r9", player("u2", 0, owner = true))) }
        realtime.sent.clear()
        // The old room is left first, then the same code is joined again, in that order.
        vm.handleEvents(JoinByCodeContract.Event.OnAlreadyInRoomLeaveAndRetry); idle()
        assertEquals(listOf("leave old", "join code=XYZ789"), realtime.sent)
        assertEquals("r9", pushedLobby().arg("roomId"))
    }

    @Test
    fun goingBackToTheOldRoomResumesItsLobby() {
        realtime.joinReply = { _, _ -> Result.failure(RoomCommandException("ALREADY_IN_ROOM", "busy", roomId = "old")) }
        type("XYZ789")
        // Confirming skips the join and pushes the old room's lobby with resuming true.
        vm.handleEvents(JoinByCodeContract.Event.OnAlreadyInRoomDialogConfirm); idle()
        assertEquals("old", pushedLobby().arg("roomId"))
        assertEquals(true, pushedLobby().arg("resuming"))
    }
}
