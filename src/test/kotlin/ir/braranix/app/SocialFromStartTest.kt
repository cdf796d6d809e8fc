/*
 * Exercises social features with the app signed in as A while other users act through the app's
 * own client code. It covers friend requests by tag and incoming ones, a friend's profile with
 * head-to-head record, block, report and unblock, public room listing with live updates and join
 * by code, and the messages list's unread count, search and read marking. Member builds a user's
 * API client and repositories from that user's tokens, and remote runs their suspend calls on
 * Dispatchers.IO while blocking the test thread. Users, friendships, matches and messages are
 * written straight into the shared server store. reset clears stored prefs, paid users and matches
 * after each test.
 */
package ir.braranix.app

import ir.braranix.app.core.network.createApiClient
import ir.braranix.app.features.friends.infrastructure.FriendsRepositoryImpl
import ir.braranix.app.features.rooms.infrastructure.repository.RoomRepositoryImpl
import ir.braranix.app.shared.rooms.RoomVisibility
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.Match
import standin.StandInServer
import standin.StoredMessage
import standin.User

/**
 * Friends, player profile with block and report, room browsing and the messages list, each from the
 * start with a stored session (A, the app); other users act through the app's own client code with
 * their own tokens.
 */
@RunWith(RobolectricTestRunner::class)
class SocialFromStartTest {
    /** Another signed-in user, driven by the app's own HTTP and realtime clients. */
    private class Member(val user: User) {
        /**
         * Tokens come from the server. The clients read the base address that the companion's init
         * sets.
         */
        private val tokens = server.tokensOf(user)
        val http = createApiClient(tokens)
        val friends = FriendsRepositoryImpl(http)
        val rooms = RoomRepositoryImpl(http, realtimeOf(http, tokens))
    }

    /**
     * Creates a user on the server with a display name, with no session stored in the app.
     */
    private fun user(phone: String, name: String) = server.store.newUser(phone).also { it.displayName = name }

    /** Another user's [call], off the main thread (it needs none of the app's). */
    private fun <T> remote(call: suspend () -> T): T = runBlocking(Dispatchers.IO) { call() }

    @After
    fun reset() {
        // Clears what tests here change in shared state, so a session, a paid flag or a recorded
        // match does not reach the next test.
        clearStoredPrefs()
        server.store.paidUsers.clear()
        server.sockets.matches.clear()
    }

    @Test
    fun friendsAddsByTagAndAcceptsAnIncomingRequest() {
        val a = server.storedSession("+989125550001", "آرمان").also { server.store.paidUsers += it.id }
        val b = user("+989125550002", "بهار")
        val c = Member(user("+989125550003", "کاوه"))
        AppDriver(server).use { app ->
            app.click("حساب کاربری")
            app.click("دوستان")
            // (The empty friends tab names the add button in its hint; the requests tab doesn't.)
            app.click("درخواست\u200cها")
            app.click("افزودن دوست با تگ")
            // The tag is read from the stored user, the value that the search must find.
            app.type(b.tag)
            app.click("جستجو")
            app.click("ارسال درخواست دوستی")
            app.waitFor("درخواست ارسال شد، منتظر پاسخ")
            // The request is stored keyed (sender, receiver).
            assertTrue((a.id to b.id) in server.store.friendRequests)
            app.click("Close sheet")

            // C's request arrives while A watches: the chat socket's friend.request refetches the lists.
            remote { c.friends.sendRequest(a.id) }
            // The tab label shows the count in Persian digits once the lists have been refetched.
            app.waitFor("درخواست\u200cها (۱)")
            app.click("درخواست\u200cها")
            app.waitFor("در انتظار پاسخ")
            app.click("قبول")
            // Accepting counts as done once the server records the friendship.
            app.until { server.store.areFriends(a.id, c.user.id) }
            app.click("دوستان")
            app.waitFor("کاوه")
        }
    }

    @Test
    fun aFriendsProfileShowsHeadToHeadBlocksUnblocksAndReports() {
        val a = server.storedSession("+989125550011", "آرمان")
        val b = user("+989125550012", "بهار")
        // Friendship in both directions, so B appears in A's friends list.
        server.store.friends[a.id to b.id] = 0L
        server.store.friends[b.id to a.id] = 0L
        // Two othello matches between A and B whose third argument lists A alone. The profile is
        // expected to show two wins, no draws and no losses.
        server.sockets.matches += Match("othello", listOf(a.id, b.id), listOf(a.id), 1L)
        server.sockets.matches += Match("othello", listOf(a.id, b.id), listOf(a.id), 2L)
        AppDriver(server).use { app ->
            app.click("حساب کاربری")
            app.click("دوستان")
            app.click("بهار")
            app.waitFor("بازی‌های مشترک")
            app.waitFor("۲ برد · ۰ مساوی · ۰ باخت")
            assertTrue(app.has("حذف از دوستان"))

            app.clickMenu()
            app.click("مسدود کردن")
            app.waitFor("بازیکن مسدود شد")
            // Blocking stores the pair (blocker, blocked) and ends the friendship.
            assertTrue((a.id to b.id) in server.store.blocks)
            assertFalse(server.store.areFriends(a.id, b.id))

            app.clickMenu()
            app.click("گزارش")
            app.click("هرزنامه")
            app.click("ارسال گزارش")
            app.waitFor("گزارش ثبت شد")
            // Comparing with a one-item list means the shared store may hold no other report.
            assertEquals(listOf(a.id to b.id), server.store.reports)

            // Two steps back return from the profile to the account screen, which has the blocked
            // users entry.
            app.back()
            app.back()
            app.click("کاربران بلاک‌شده")
            app.waitFor("بهار")
            app.click("رفع مسدود")
            app.waitFor("کسی را مسدود نکرده‌ای")
            assertTrue(server.store.blocks.isEmpty())
        }
    }

    @Test
    fun roomsArePublicListedLiveUpdatedAndJoinedByCode() {
        server.storedSession("+989125550021", "آرمان")
        val b = Member(user("+989125550022", "بهار"))
        val c = Member(user("+989125550023", "کاوه"))
        // B's public room exists before launch, so the public rooms list shows B's name.
        remote { b.rooms.createRoom("dots_and_boxes", RoomVisibility.PUBLIC) }
        AppDriver(server).use { app ->
            app.click("اتاق‌های عمومی")
            app.waitFor("بهار")
            app.back()

            app.click("اتللو")
            app.click("بازی آنلاین با دوستان")
            app.waitFor("+ ساخت اتاق")
            assertFalse(app.has("کاوه"))
            // C's room is created while the othello room list is already open. Its owner's name
            // then appears without any navigation, which shows the live update.
            remote { c.rooms.createRoom("othello", RoomVisibility.PUBLIC) }
            val room = server.store.rooms.values.single { it.ownerId == c.user.id }
            app.waitFor("کاوه")

            app.click("ورود با کد")
            // Typing the code joins C's room. The waiting room then shows the code, and the server
            // holds two seats.
            app.type(room.code)
            app.waitFor("اتاق انتظار")
            assertTrue(app.has(room.code))
            assertEquals(2, room.seats.size)
        }
    }

    @Test
    fun messagesListShowsUnreadFiltersAndOpeningMarksRead() {
        val a = server.storedSession("+989125550031", "آرمان")
        val b = user("+989125550032", "بهار")
        val c = user("+989125550033", "کاوه")
        val withB = server.store.conversationBetween(a.id, b.id)
        // Two messages from B give an unread count of two, shown as a text in Persian digits.
        listOf("سلام", "بازی؟").forEach {
            withB.messages += StoredMessage(server.store.nextMessageId(), b.id, it, "b-$it", System.currentTimeMillis(), null)
        }
        // A sent the last message in the conversation with C, so the list shows it with A's
        // own-message prefix.
        server.store.conversationBetween(a.id, c.id).messages +=
            StoredMessage(server.store.nextMessageId(), a.id, "فردا", "a-1", System.currentTimeMillis(), null)
        AppDriver(server).use { app ->
            app.click("پیام‌ها")
            app.waitFor("بازی؟")
            assertTrue("۲" in app.texts())
            assertTrue(app.has("تو: فردا"))

            // Typing part of B's name filters C's conversation out of the list.
            app.type("بها")
            app.until { !app.has("کاوه") }
            app.click("بهار")
            // Opening B's conversation records A's read time on the server.
            app.until { withB.readAt[a.id] != null }
        }
    }

    /** Opens the profile's menu: the clickable next to the title that shows no text. */
    private fun AppDriver.clickMenu() = clickImage(1)

    private companion object {
        // One server for the class: the app reads its address once per JVM.
        val server = StandInServer().start()

        // Other users' clients may be built before the app starts: both read the address once.
        init { System.setProperty("app.serverBaseUrl", server.baseUrl) }
    }
}
