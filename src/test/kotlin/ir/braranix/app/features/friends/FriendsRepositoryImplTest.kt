/*
 * Runs the friends and profile repositories, through their use cases, against one shared
 * StandInServer with two newly created users. Each Side builds its use cases over its own member's
 * HTTP client, which carries that user's tokens, so a call made through alice acts as user a. The
 * first test walks a friendship from search to removal and checks both sides after each step. The
 * second checks that refusals come back as ApiResult.ServerError, carrying the server's code and
 * message.
 */
package ir.braranix.app.features.friends

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.features.friends.application.GetFriendsUseCase
import ir.braranix.app.features.friends.application.GetFriendshipStatusUseCase
import ir.braranix.app.features.friends.application.ManageFriendshipUseCase
import ir.braranix.app.features.friends.infrastructure.FriendsRepositoryImpl
import ir.braranix.app.features.profile.application.usecase.GetPlayerProfileUseCase
import ir.braranix.app.features.profile.infrastructure.repository.ProfileRepositoryImpl
import ir.braranix.app.shared.friends.FriendsErrorCodes
import ir.braranix.app.shared.friends.FriendshipStatus
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FriendsRepositoryImplTest {
    /**
     * Everything one user can do here, bound to that member's authenticated client.
     */
    private class Side(member: StandIn.Member) {
        val repo = FriendsRepositoryImpl(member.client)
        val friends = GetFriendsUseCase(repo)
        val status = GetFriendshipStatusUseCase(repo)
        val manage = ManageFriendshipUseCase(repo)
        val profiles = GetPlayerProfileUseCase(ProfileRepositoryImpl(member.client))
    }

    /**
     * JUnit builds a new instance for each test, so every test gets two fresh users, and
     * friendships made in earlier tests do not involve them.
     */
    private val a = StandIn.member()
    private val b = StandIn.member()
    private val alice = Side(a)
    private val bob = Side(b)

    @Test
    fun requestAcceptAndRemoveBetweenTwoUsers() = runBlocking {
        // Alice finds Bob by his tag.
        val found = alice.profiles.byTag(b.tag) as ApiResult.Success
        assertEquals(b.id, found.data.userId)
        // The status is NONE before any request; sending it makes the status REQUEST_SENT for the
        // sender and REQUEST_RECEIVED for the receiver.
        assertEquals(ApiResult.Success(FriendshipStatus.NONE), alice.status.execute(b.id))

        assertEquals(ApiResult.Success(FriendshipStatus.REQUEST_SENT), alice.manage.sendRequest(b.id))
        val bobsRequests = (bob.friends.requests() as ApiResult.Success).data
        assertEquals(listOf(a.id), bobsRequests.incoming.map { it.userId })
        assertEquals(ApiResult.Success(FriendshipStatus.REQUEST_RECEIVED), bob.status.execute(a.id))

        // Accepting makes each user appear in the other's friends list.
        assertEquals(ApiResult.Success(Unit), bob.manage.accept(a.id))
        assertEquals(listOf(b.id), (alice.friends.friends() as ApiResult.Success).data.map { it.userId })
        assertEquals(listOf(a.id), (bob.friends.friends() as ApiResult.Success).data.map { it.userId })

        // Removal by one side also empties the other side's list.
        assertEquals(ApiResult.Success(Unit), alice.manage.remove(b.id))
        assertEquals(ApiResult.Success(emptyList<Any>()), bob.friends.friends())
    }

    @Test
    fun refusalsCarryTheServersCodeAndMessage() = runBlocking {
        // A call without a body (accept) reads the error envelope of a non-2xx answer.
        val accept = alice.manage.accept(b.id)
        assertEquals(FriendsErrorCodes.NOT_FOUND, (accept as ApiResult.ServerError).code)
        assertEquals("درخواست دوستی پیدا نشد", accept.message)
        val unknownTag = alice.profiles.byTag("ZZZZZZZZ")
        assertTrue(unknownTag is ApiResult.ServerError)
    }
}
