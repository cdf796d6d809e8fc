/*
 * Checks PublicRoomsScreenViewModel across the given games. A failed first load shows the network
 * message, and a poll five seconds later replaces it with the fetched list. Joining a room whose
 * reply marks the game as just started pushes the lobby with that flag. Its list comes only from
 * GetPublicRoomsUseCase, with no realtime feed, so refreshes come from timed polling rather than
 * from pushed lists.
 */
package ir.braranix.app.features.rooms.presentation.screen.publicRooms

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.coreui.screen.contract.CommonEffect
import ir.braranix.app.features.rooms.ScriptedRealtime
import ir.braranix.app.features.rooms.ScriptedRooms
import ir.braranix.app.features.rooms.application.usecase.GetPublicRoomsUseCase
import ir.braranix.app.features.rooms.application.usecase.JoinRoomUseCase
import ir.braranix.app.features.rooms.application.usecase.LeaveRoomUseCase
import ir.braranix.app.features.rooms.arg
import ir.braranix.app.features.rooms.collected
import ir.braranix.app.features.rooms.idle
import ir.braranix.app.features.rooms.idleFor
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
class PublicRoomsScreenViewModelTest {
    private val realtime = ScriptedRealtime()
    private val rooms = ScriptedRooms()

    @Test
    fun listRefreshesEveryFiveSecondsAndJoiningAStartedRoomOpensItsCountdown() {
        // A NetworkError maps to a fixed message, not to the exception's own text.
        rooms.publicRooms = ApiResult.NetworkError(java.io.IOException("offline"))
        val vm = PublicRoomsScreenViewModel(
            GetPublicRoomsUseCase(rooms), JoinRoomUseCase(realtime), LeaveRoomUseCase(realtime), listOf(othello),
        )
        // Collection starts before the first idle, so no effect from the initial load or the later
        // join is missed.
        val effects = collected(vm.effect)
        idle()
        assertEquals("خطا در ارتباط با سرور", vm.state.value.loadErrorMessage)
        assertFalse(vm.state.value.isLoadingRooms)

        // r2 belongs to another game than the one passed in, yet both rooms are shown afterwards,
        // so this list is not narrowed to the given games.
        rooms.publicRooms = ApiResult.Success(listOf(room("r1"), room("r2", gameId = "mench")))
        // Advancing 5,000 ms runs exactly one more fetch, giving two recorded calls, and the
        // successful result also clears the earlier error message.
        idleFor(5_000)
        assertEquals(listOf("public", "public"), rooms.calls)
        assertEquals(listOf("r1", "r2"), vm.state.value.rooms.map { it.id })
        assertNull(vm.state.value.loadErrorMessage)

        // startedNow on the join reply is passed through as a LobbyScreen argument, which the test
        // reads back as true.
        realtime.joinReply = { id, _ -> Result.success(roomState(id!!, player("u1", 0, owner = true)).copy(startedNow = true)) }
        vm.handleEvents(PublicRoomsContract.Event.OnRoomJoinClicked("r2")); idle()
        val lobby = ((effects.single() as PublicRoomsContract.Effect.Common).value as CommonEffect.Navigation.Push).screen
        assertEquals("r2", (lobby as LobbyScreen).arg("roomId"))
        assertEquals(true, lobby.arg("startedNow"))
    }
}
