/*
 * Runs the player profile's top-level friendship, block and report actions against StandIn's
 * server, with two members: me, who acts, and other, whose profile is open. runFriendshipAction
 * takes the current FriendshipStatus, consults SubscriptionManager, calls ManageFriendshipUseCase
 * and writes the new status into a MutableState. After each step the test rereads the status from
 * the server through GetFriendshipStatusUseCase, so the local state and the server must agree.
 * snackbarOf hands an action a SnackbarHostState and returns the text it shows; each assertion
 * compares that text with the exact message expected.
 */
package ir.braranix.app.features.players.presentation.screen.playerProfile

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.mutableStateOf
import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.features.auth.application.usecase.LogoutUseCase
import ir.braranix.app.features.auth.application.usecase.RefreshTokenUseCase
import ir.braranix.app.features.auth.data.SessionManager
import ir.braranix.app.features.auth.infrastructure.repository.AuthRepositoryImpl
import ir.braranix.app.features.friends.StandIn
import ir.braranix.app.features.friends.application.GetFriendshipStatusUseCase
import ir.braranix.app.features.friends.application.ManageFriendshipUseCase
import ir.braranix.app.features.friends.infrastructure.FriendsRepositoryImpl
import ir.braranix.app.features.friends.snackbarOf
import ir.braranix.app.features.messages.infrastructure.local.InMemoryChatLocalStore
import ir.braranix.app.features.push.application.UnregisterPushTokenUseCase
import ir.braranix.app.features.push.infrastructure.DeviceRepositoryImpl
import ir.braranix.app.features.safety.application.BlockUserUseCase
import ir.braranix.app.features.safety.application.GetBlockedUsersUseCase
import ir.braranix.app.features.safety.application.ReportUserUseCase
import ir.braranix.app.features.safety.infrastructure.SafetyRepositoryImpl
import ir.braranix.app.features.subscription.application.SubscriptionManager
import ir.braranix.app.features.subscription.infrastructure.SubscriptionRepositoryImpl
import ir.braranix.app.shared.friends.FriendshipStatus
import ir.braranix.app.shared.safety.ReportReason
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The player profile's friendship, block and report actions, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class PlayerProfileActionsTest {
    /**
     * Two separate members with their own clients; every action in this class is made through
     * me.client.
     */
    private val me = StandIn.member()
    private val other = StandIn.member()
    /**
     * The profile being acted on; actions take the target id from it.
     */
    private val profile = PlayerProfileScreen(other.id)
    private val manage = ManageFriendshipUseCase(FriendsRepositoryImpl(me.client))
    /**
     * Reads the status from the server as me sees it, independent of the MutableState that the
     * actions update.
     */
    private val statusOnServer = GetFriendshipStatusUseCase(FriendsRepositoryImpl(me.client))
    private val safety = SafetyRepositoryImpl(me.client)

    /**
     * Wired on me.client with the real repositories. Its paid status only changes when refresh()
     * is called, which the first test does before its first tap and again after marking me paid.
     */
    private val subscription = AuthRepositoryImpl(me.client).let { auth ->
        SubscriptionManager(
            SubscriptionRepositoryImpl(me.client),
            SessionManager(me.tokens, RefreshTokenUseCase(auth), LogoutUseCase(auth), InMemoryChatLocalStore(),
                UnregisterPushTokenUseCase(DeviceRepositoryImpl(me.client)), me.client),
        )
    }

    /**
     * Passes state.value as the current status and the same state as the place to write the
     * result; each tap gets a new SnackbarHostState whose messages go unchecked.
     */
    private suspend fun tap(state: androidx.compose.runtime.MutableState<FriendshipStatus>) =
        runFriendshipAction(state.value, subscription, manage, profile, SnackbarHostState(), state)

    @Test
    fun theFriendshipButtonWalksThroughEveryStatus() = runBlocking {
        // Starts as strangers: NONE.
        val status = mutableStateOf(FriendshipStatus.NONE)
        subscription.refresh()
        // Unpaid: sending a request shows the premium prompt and sends nothing.
        tap(status)
        assertNotNull(subscription.premiumPrompt.value)
        // The server still reports NONE, so the unpaid tap sent no request.
        assertEquals(ApiResult.Success(FriendshipStatus.NONE), statusOnServer.execute(other.id))

        // Marks me as paid in the server's store; the refresh on the next line lets the manager
        // see the change.
        StandIn.server.store.paidUsers += me.id
        subscription.refresh()
        // From NONE a tap sends a request.
        tap(status)
        assertEquals(FriendshipStatus.REQUEST_SENT, status.value)
        tap(status) // cancels the request
        assertEquals(FriendshipStatus.NONE, status.value)
        assertEquals(ApiResult.Success(FriendshipStatus.NONE), statusOnServer.execute(other.id))

        // The request comes from other through other's own client. Nothing pushes it into this
        // state, so the status is set by hand to match.
        ManageFriendshipUseCase(FriendsRepositoryImpl(other.client)).sendRequest(me.id)
        status.value = FriendshipStatus.REQUEST_RECEIVED
        // From REQUEST_RECEIVED a tap accepts.
        tap(status)
        assertEquals(FriendshipStatus.FRIENDS, status.value)
        assertEquals(ApiResult.Success(FriendshipStatus.FRIENDS), statusOnServer.execute(other.id))
        tap(status) // unfriends
        assertEquals(FriendshipStatus.NONE, status.value)
        assertEquals(ApiResult.Success(FriendshipStatus.NONE), statusOnServer.execute(other.id))
    }

    @Test
    fun aRefusedActionKeepsTheStatusAndShowsTheServersMessage() {
        // Accepting a request that was never sent.
        val status = mutableStateOf(FriendshipStatus.REQUEST_RECEIVED)
        // No request exists on the server, so accepting is refused, and the status stays
        // REQUEST_RECEIVED.
        val message = snackbarOf { runFriendshipAction(status.value, subscription, manage, profile, it, status) }
        assertEquals("درخواست دوستی پیدا نشد", message)
        assertEquals(FriendshipStatus.REQUEST_RECEIVED, status.value)
    }

    @Test
    fun blockingListsThePlayerAndUnblockingRemovesThem() {
        // Blocking and the blocked list share one repository on me.client.
        val block = BlockUserUseCase(safety)
        val blockedList = GetBlockedUsersUseCase(safety)
        val isBlocked = mutableStateOf(false)
        val friendship = mutableStateOf(FriendshipStatus.FRIENDS)

        // With isBlocked false the toggle blocks, shows the block message and also resets
        // friendship from FRIENDS to NONE.
        assertEquals("بازیکن مسدود شد", snackbarOf { toggleBlock(block, profile, it, isBlocked, friendship) })
        assertTrue(isBlocked.value)
        assertEquals(FriendshipStatus.NONE, friendship.value)
        val reopened = mutableStateOf(false)
        // checkBlocked writes into a new state the flag it reads back from the server, so the
        // block is confirmed on the server and not only in isBlocked.
        runBlocking { checkBlocked(blockedList, profile, reopened) }
        assertTrue(reopened.value)
        // The cast fails the test if the list call did not succeed; the list holds only other's
        // id.
        assertEquals(listOf(other.id), runBlocking { (blockedList.execute() as ApiResult.Success).data.map { it.userId } })

        // The same toggle, now with isBlocked true, unblocks.
        assertEquals("رفع مسدودیت شد", snackbarOf { toggleBlock(block, profile, it, isBlocked, friendship) })
        assertFalse(isBlocked.value)
        // After unblocking, the server's list is empty.
        assertEquals(ApiResult.Success(emptyList<Any>()), runBlocking { blockedList.execute() })

        // The server refuses blocking oneself: nothing changes and its message is shown.
        val self = PlayerProfileScreen(me.id)
        assertEquals("نمی‌توانید خودتان را مسدود کنید", snackbarOf { toggleBlock(block, self, it, isBlocked, friendship) })
        assertFalse(isBlocked.value)
    }

    @Test
    fun aReportReachesTheServerAndATooLongOneIsRefused() {
        val report = ReportUserUseCase(safety)
        // The detail text carries padding spaces and still succeeds; the store records the report
        // as a reporter-to-target pair.
        assertEquals("گزارش ثبت شد. ممنون!", snackbarOf { reportUserAction(it, report, profile, ReportReason.SPAM, "  spam links ") })
        // Filtering by reporter keeps the check exact whatever other reports the store already
        // holds.
        assertEquals(listOf(me.id to other.id), StandIn.server.store.reports.filter { it.first == me.id })

        // A 501-character detail text is refused with the shown message.
        assertEquals("گزارش معتبر نیست", snackbarOf { reportUserAction(it, report, profile, ReportReason.OTHER, "x".repeat(501)) })
    }
}
