/*
 * Drives OpenRoomsScreenViewModel for one game against scripted rooms and realtime fakes. It
 * checks the loaded list, the live replacement of that list, joining, and recovery when the user
 * already sits in another room. Each test scripts the fakes' replies first and builds the view
 * model through openRooms(), which idles the main looper so the first load has finished. It then
 * sends events, idles again, and reads the state, the effects and the commands the fakes recorded.
 */
package ir.braranix.app.features.rooms.presentation.screen.openRooms

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.core.realtime.RoomCommandException
import ir.braranix.app.coreui.screen.contract.CommonEffect
import ir.braranix.app.features.rooms.ScriptedRealtime
import ir.braranix.app.features.rooms.ScriptedRooms
import ir.braranix.app.features.rooms.application.usecase.GetOpenRoomsUseCase
import ir.braranix.app.features.rooms.application.usecase.JoinRoomUseCase
import ir.braranix.app.features.rooms.application.usecase.LeaveRoomUseCase
import ir.braranix.app.features.rooms.arg
import ir.braranix.app.features.rooms.collected
import ir.braranix.app.features.rooms.idle
import ir.braranix.app.features.rooms.othello
import ir.braranix.app.features.rooms.player
import ir.braranix.app.features.rooms.presentation.screen.lobby.LobbyScreen
import ir.braranix.app.features.rooms.room
import ir.braranix.app.features.rooms.roomState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OpenRoomsScreenViewModelTest {
    /**
     * JUnit makes a new test instance per method, so each test starts with fresh fakes and empty
     * recorded lists; tests set the reply fields before building the view model or sending an
     * event.
     */
    private val realtime = ScriptedRealtime()
    private val rooms = ScriptedRooms()

    /**
     * All three use cases share the same two fakes, so loading, joining and leaving all write to
     * the same recorded lists; the trailing idle() means the load has run by the time this
     * returns.
     */
    private fun openRooms() = OpenRoomsScreenViewModel(
        GetOpenRoomsUseCase(rooms, realtime), JoinRoomUseCase(realtime), LeaveRoomUseCase(realtime), othello,
    ).also { idle() }

    @Test
    fun listsTheGamesRoomsFollowsTheLiveFeedAndJoins() {
        rooms.openRooms = ApiResult.Success(listOf(room("r1")))
        val vm = openRooms()
        // Collection starts before any join, so the navigation effect emitted later is captured.
        val effects = collected(vm.effect)
        assertEquals(listOf("open othello"), rooms.calls)
        assertEquals(listOf("r1"), vm.state.value.rooms.map { it.id })
        assertFalse(vm.state.value.isLoadingRooms)

        // Another user creates a room: the server's list for this game replaces the shown one.
        realtime.roomsLists.tryEmit(listOf(room("r1"), room("r2")))
        idle()
        assertEquals(listOf("r1", "r2"), vm.state.value.rooms.map { it.id })

        // The scripted reply echoes the requested id back, so the pushed lobby can be checked for
        // r2.
        realtime.joinReply = { id, _ -> Result.success(roomState(id!!, player("u1", 0, owner = true), player("u2", 1))) }
        vm.handleEvents(OpenRoomsContract.Event.OnRoomJoinClicked("r2")); idle()
        assertEquals(listOf("join r2"), realtime.sent)
        // single() throws if there is no effect or more than one, so a stray extra effect also
        // fails the test.
        val push = (effects.single() as OpenRoomsContract.Effect.Common).value as CommonEffect.Navigation.Push
        assertEquals("r2", (push.screen as LobbyScreen).arg("roomId"))
        // After a successful join the in-progress room id is cleared again.
        assertNull(vm.state.value.joiningRoomId)
    }

    @Test
    fun aFailedLoadShowsItsMessageAndASeatElsewhereCanBeGivenUp() {
        rooms.openRooms = ApiResult.ServerError("INTERNAL", "سرور در دسترس نیست")
        val vm = openRooms()
        assertEquals("سرور در دسترس نیست", vm.state.value.loadErrorMessage)
        assertFalse(vm.state.value.isLoadingRooms)

        // An ALREADY_IN_ROOM failure carries the id of the room the user already holds a seat in;
        // the view model shows it as the dialog's room id, not as a load error.
        realtime.joinReply = { _, _ -> Result.failure(RoomCommandException("ALREADY_IN_ROOM", "busy", roomId = "old")) }
        vm.handleEvents(OpenRoomsContract.Event.OnRoomJoinClicked("r2")); idle()
        assertEquals("old", vm.state.value.alreadyInRoomDialogRoomId)

        realtime.joinReply = { id, _ -> Result.success(roomState(id!!, player("u2", 0, owner = true))) }
        // Leave-and-retry sends leave for the old room and then repeats the original join, in that
        // order, and a successful join closes the dialog.
        vm.handleEvents(OpenRoomsContract.Event.OnAlreadyInRoomLeaveAndRetry); idle()
        assertEquals(listOf("join r2", "leave old", "join r2"), realtime.sent)
        assertNull(vm.state.value.alreadyInRoomDialogRoomId)
    }
}
