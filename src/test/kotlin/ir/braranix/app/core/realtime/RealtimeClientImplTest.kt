package ir.braranix.app.core.realtime

import ir.braranix.app.features.auth.application.usecase.RefreshTokenUseCase
import ir.braranix.app.features.auth.infrastructure.repository.AuthRepositoryImpl
import ir.braranix.app.features.friends.StandIn
import ir.braranix.app.features.rooms.domain.model.RoomCommandResult
import ir.braranix.app.features.rooms.infrastructure.repository.RoomRepositoryImpl
import ir.braranix.app.shared.engine.games.othello.OthelloRuleSet
import ir.braranix.app.shared.rooms.RoomStatus
import ir.braranix.app.shared.rooms.RoomVisibility
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rooms/game socket end to end against the stand-in server: a room created, joined by code, started and played. */
@RunWith(RobolectricTestRunner::class)
class RealtimeClientImplTest {
    private fun realtimeOf(member: StandIn.Member) =
        RealtimeClientImpl(member.client, member.tokens, RefreshTokenUseCase(AuthRepositoryImpl(member.client))).apply {
            wsUrl = StandIn.server.baseUrl.replace("http://", "ws://") + "/api/v1/ws"
        }

    @Test
    fun twoPlayersJoinByCodeStartAndPlayOverTheSocket() = runBlocking {
        withTimeout(30_000) {
            val owner = StandIn.member()
            val guest = StandIn.member()
            val ownerSocket = realtimeOf(owner)
            val guestSocket = realtimeOf(guest)
            val created = RoomRepositoryImpl(owner.client, ownerSocket).createRoom("othello", RoomVisibility.PRIVATE)
            val room = (created as RoomCommandResult.Success).data.room

            assertTrue(ownerSocket.joinRoom(roomId = room.id).isSuccess)
            val joined = RoomRepositoryImpl(guest.client, guestSocket).joinByCode(room.code.lowercase())
            assertEquals(2, (joined as RoomCommandResult.Success).data.players.size)
            // An unknown code is refused with the server's code.
            val again = ownerSocket.joinRoom(code = "ZZZZZZ").exceptionOrNull()
            assertEquals("ROOM_NOT_FOUND", (again as RoomCommandException).code)

            val guestGame = guestSocket.gameMessages(room.id)
            val guestStarted = guestSocket.roomStarted(room.id)
            assertTrue(ownerSocket.startRoom(room.id).isSuccess)
            guestStarted.first()
            val snapshot = guestGame.filterIsInstance<GameServerMessage.Snapshot>().first()
            val first = snapshot.state.turn.currentPlayerId

            val mover = if (first == owner.id) ownerSocket else guestSocket
            val other = if (first == owner.id) guestSocket else ownerSocket
            val otherFrames = other.gameMessages(room.id)
            mover.sendGameCommand(room.id, OthelloRuleSet().legalCommands(snapshot.state, first).first().command)
            val events = otherFrames.filterIsInstance<GameServerMessage.Events>().first()
            assertTrue(events.events.all { it.seq > snapshot.seq })
            assertEquals(RoomStatus.STARTED, StandIn.server.sockets.summary(StandIn.server.store.rooms.getValue(room.id)).status)
        }
    }
}
