/*
 * Checks LobbyScreenViewModel. It joins its room over ScriptedRealtime as soon as it is built,
 * then follows the room states and start signals the socket pushes. lobby() builds a new view
 * model for room r1, with proxies from answering for its other collaborators: only getMe and
 * cached answer, and any other call on them fails the test. Because the join begins at
 * construction, each test scripts joinReply before calling lobby() and collects effects before
 * running the looper.
 */
package ir.braranix.app.features.rooms.presentation.screen.lobby

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.core.realtime.RoomCommandException
import ir.braranix.app.coreui.screen.contract.CommonEffect
import ir.braranix.app.features.catalog.application.usecase.GetCatalogUseCase
import ir.braranix.app.features.catalog.domain.repository.CatalogRepository
import ir.braranix.app.features.friends.application.GetFriendsUseCase
import ir.braranix.app.features.game.presentation.screen.othello.OthelloGameScreen
import ir.braranix.app.features.mainshell.presentation.MainShell
import ir.braranix.app.features.messages.application.usecase.SendMessageUseCase
import ir.braranix.app.features.messages.application.usecase.StartConversationUseCase
import ir.braranix.app.features.profile.application.usecase.GetMeUseCase
import ir.braranix.app.features.profile.domain.repository.ProfileRepository
import ir.braranix.app.features.rooms.ScriptedRealtime
import ir.braranix.app.features.rooms.answering
import ir.braranix.app.features.rooms.application.usecase.JoinRoomUseCase
import ir.braranix.app.features.rooms.application.usecase.LeaveRoomUseCase
import ir.braranix.app.features.rooms.application.usecase.StartRoomUseCase
import ir.braranix.app.features.rooms.collected
import ir.braranix.app.features.rooms.idle
import ir.braranix.app.features.rooms.idleFor
import ir.braranix.app.features.rooms.player
import ir.braranix.app.features.rooms.roomState
import ir.braranix.app.shared.catalog.CatalogResponse
import ir.braranix.app.shared.users.MeResponse
import kotlinx.coroutines.CompletableDeferred
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LobbyScreenViewModelTest {
    private val realtime = ScriptedRealtime()
    /** Holds the lobby's first join until the test listens to its effects. */
    private val joinGate = CompletableDeferred<Unit>()

    /**
     * getMe answers u1, the owner in the scripted states, so the view model treats the user as
     * owner.
     */
    private fun lobby() = LobbyScreenViewModel(
        realtime, JoinRoomUseCase(realtime), LeaveRoomUseCase(realtime), StartRoomUseCase(realtime),
        GetMeUseCase(answering<ProfileRepository>("getMe" to ApiResult.Success(MeResponse("u1", "Me", "1", "TAG1", "***", "")))),
        GetFriendsUseCase(answering()), StartConversationUseCase(answering()), SendMessageUseCase(answering()),
        GetCatalogUseCase(answering<CatalogRepository>("cached" to CatalogResponse("1", emptyList()))),
        "r1",
    )

    private fun screenOf(effect: LobbyContract.Effect) = (effect as LobbyContract.Effect.Common).value

    @Test
    fun ownerStartsOnceEnoughPlayersSitAndEveryoneLandsOnTheGame() {
        realtime.joinReply = { _, _ -> Result.success(roomState("r1", player("u1", 0, owner = true))) }
        val vm = lobby()
        val effects = collected(vm.effect)
        // The join launched at construction runs here.
        idle()
        assertEquals(listOf("join r1"), realtime.sent)
        assertTrue(vm.state.value.isOwner)
        assertEquals(1, vm.state.value.roomState!!.players.size)

        // The second player's arrival is pushed by the server for this room.
        realtime.states.tryEmit(roomState("r1", player("u1", 0, owner = true), player("u2", 1)))
        idle()
        assertEquals(listOf("u1", "u2"), vm.state.value.roomState!!.players.map { it.userId })

        // As owner, the start click sends a start command for the room.
        vm.handleEvents(LobbyContract.Event.OnStartClicked); idle()
        assertEquals("start r1", realtime.sent.last())

        // The server's start signal only shows the countdown; navigation waits for
        // OnCountdownFinished.
        realtime.started.tryEmit(Unit); idle()
        assertTrue(vm.state.value.showStartCountdown)
        vm.handleEvents(LobbyContract.Event.OnCountdownFinished); idle()
        // single() also proves that nothing navigated before the countdown ended.
        val replace = screenOf(effects.single()) as CommonEffect.Navigation.Replace
        assertTrue(replace.screen is OthelloGameScreen)
    }

    @Test
    fun aRoomThatIsGoneSendsTheUserHomeWithoutRetrying() {
        // Suspends until the gate opens, so the refusal only arrives after collected has
        // subscribed.
        realtime.joinReply = { _, _ ->
            joinGate.await()
            Result.failure(RoomCommandException("ROOM_NOT_FOUND", "اتاق پیدا نشد"))
        }
        val vm = lobby()
        val effects = collected(vm.effect)
        joinGate.complete(Unit)
        // Moves the clock twenty seconds ahead, so any rejoin scheduled within that time would
        // fall due; sent still holds one join.
        idleFor(20_000)
        assertEquals(listOf("join r1"), realtime.sent)
        // A missing room replaces the whole stack with MainShell.
        assertTrue((screenOf(effects.single()) as CommonEffect.Navigation.ReplaceAll).screen is MainShell)
    }

    @Test
    fun leavingAfterTheConfirmFreesTheSeat() {
        realtime.joinReply = { _, _ -> Result.success(roomState("r1", player("u1", 0, owner = true))) }
        val vm = lobby()
        val effects = collected(vm.effect)
        idle()

        // The click only raises the confirm dialog.
        vm.handleEvents(LobbyContract.Event.OnExitClicked)
        assertTrue(vm.state.value.showExitConfirm)
        // Confirming hides the dialog, sends the leave for r1 and pops the lobby.
        vm.handleEvents(LobbyContract.Event.OnExitConfirmed); idle()
        assertFalse(vm.state.value.showExitConfirm)
        assertEquals(CommonEffect.Navigation.Pop, screenOf(effects.single()))
        assertEquals("leave r1", realtime.sent.last())
    }
}
