/*
 * Launches the app through AppDriver against a server shared by the class and checks Home with its
 * catalog, the update dialog and banner, the screens opened by push extras, and an invite that
 * leads a new guest through login into the room. Tests change shared state directly: the server's
 * game list and latest version code, and the pending values held by PushBridge and InviteLinks.
 * reset restores all of these after each test so that test order does not matter. Push launches
 * are explicit intents to MainActivity with a type extra, while the invite arrives as the uri of a
 * VIEW intent.
 */
package ir.braranix.app

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import ir.braranix.app.features.push.domain.PushBridge
import ir.braranix.app.platform.InviteLinks
import ir.braranix.app.shared.rooms.RoomVisibility
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.Room
import standin.Seat
import standin.StandInServer
import standin.StoredMessage

/** Home and catalog, app update, push intents and invite links, each from the start. */
@RunWith(RobolectricTestRunner::class)
class HomeFromStartTest {
    @After
    fun reset() {
        // PushBridge and InviteLinks keep their values outside the activity, so a pending
        // conversation, friends flag or invite code would otherwise carry into the next launch.
        PushBridge.openConversation.value = null
        PushBridge.openFriends.value = false
        InviteLinks.pendingCode.value = null
        // catalog is the list captured when the server started, so this undoes any edit a test
        // made to the game list.
        server.games = catalog
        // 24 is restored as given; the banner test raises it to 30 to make a newer version
        // available.
        server.latestVersionCode = 24
    }

    @Test
    fun homeShowsTheCatalogWithComingSoonToastAndUpdateRequiredDialog() {
        // Only soccer is marked as needing an update, so its tile alone opens the update dialog.
        server.games = server.games.map { if (it.id == "soccer") it.copy(requiresUpdate = true) else it }
        AppDriver(server).use { app ->
            app.waitFor("اتللو")
            server.games.forEach { assertTrue(it.nameFa, app.has(it.nameFa)) }

            // Counting coming-soon labels before and after the tap shows that exactly one more
            // appeared, the toast, however many coming-soon tiles exist.
            val soon = app.texts().count { it == "به‌زودی" }
            app.click("تایتانیک")
            assertEquals(soon + 1, app.texts().count { it == "به‌زودی" })

            app.click("فوتبال")
            app.waitFor("نسخه‌ی جدید لازم داری")
            app.click("بعداً")
            assertFalse(app.has("نسخه‌ی جدید لازم داری"))
        }
    }

    @Test
    fun aGameWithBothModesAsksTheModeOnlineNeedsLoginOfflineOpensTheGame() {
        AppDriver(server).use { app ->
            app.click("اتللو")
            app.click("بازی آنلاین با دوستان")
            app.waitFor("شماره موبایلت رو وارد کن")
            app.click("بعداً")

            app.click("اتللو")
            app.click("بازی آفلاین")
            app.waitFor("خروج")
        }
    }

    @Test
    fun aNewerVersionShowsADismissableBannerOnHome() {
        server.latestVersionCode = 30
        AppDriver(server).use { app ->
            app.waitFor("هم‌اکنون موجوده")
            app.clickBannerClose()
            assertFalse(app.has("هم‌اکنون موجوده"))
            assertTrue(app.has("اتللو"))
        }
    }

    @Test
    fun aDmPushOpensThatChatAndAFriendRequestPushOpensFriends() {
        val me = server.storedSession("+989121110000", "سارا")
        val peer = server.store.newUser("+989122220000").also { it.displayName = "نیما" }
        val conversation = server.store.conversationBetween(me.id, peer.id)
        conversation.messages += StoredMessage(server.store.nextMessageId(), peer.id, "سلام، بازی؟", "m1", System.currentTimeMillis(), null)
        // The dm extras name the conversation, and the test expects the peer's stored message to
        // show, so the app must open straight into that chat.
        AppDriver(server, launch().putExtra("type", "dm").putExtra("conversationId", conversation.id)).use { app ->
            app.waitFor("سلام، بازی؟")
        }

        // A pending request keyed (sender, receiver) from the peer to me. The friends screen still
        // shows its empty state because the request has not been accepted.
        server.store.friendRequests[peer.id to me.id] = System.currentTimeMillis()
        AppDriver(server, launch().putExtra("type", "friend_request")).use { app ->
            app.waitFor("هنوز دوستی نداری")
        }
    }

    @Test
    fun anInviteLinkLeadsAGuestToLoginAndThenToTheRoomsLobby() {
        val host = server.store.newUser("+989123330000").also { it.displayName = "میزبان" }
        server.store.newUser("+989124440000").also { it.displayName = "مهمان" }
        val room = Room(server.store.newId("r"), "othello", server.store.newRoomCode(), RoomVisibility.PRIVATE, host.id, 2, 2, System.currentTimeMillis())
        room.seats += Seat(host.id, 0)
        server.store.rooms[room.id] = room

        // The room code travels in the path of the VIEW intent's uri.
        AppDriver(server, Intent(Intent.ACTION_VIEW, Uri.parse("https://game.example/join/${room.code}"))).use { app ->
            app.waitFor("شماره موبایلت رو وارد کن")
            app.type("09124440000")
            app.click("دریافت کد")
            app.waitFor("کد رو وارد کن")
            // The login code is read from the server's store once it has been issued, and then
            // typed back.
            app.until { server.store.otpCodes["+989124440000"] != null }
            app.type(server.store.otpCodes.getValue("+989124440000"))
            app.waitFor("اتاق انتظار")
            assertTrue(app.has(room.code))
            // Two seats confirm that the guest was seated beside the host after login.
            assertEquals(2, room.seats.size)
        }
    }

    private companion object {
        // One server for the class's JVM: the app reads the server's address once per process.
        val server = StandInServer().start()
        /**
         * Captured at start, before any test edits games, so reset can restore it.
         */
        val catalog = server.games
    }

    /**
     * An explicit intent to MainActivity, to which the push tests add their extras.
     */
    private fun launch() = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)

    /** Clicks the update banner's close icon: the clickable without text level with the banner's message. */
    private fun AppDriver.clickBannerClose() {
        val nodes = nodes()
        // The banner message's bounds give the vertical range in which the close icon is searched
        // for.
        val message = nodes.first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { "هم‌اکنون موجوده" in it.text } }.boundsInRoot
        // Exactly one clickable node without a Text property may have its center within that
        // range. Any other such icon in the same row would make single fail.
        val close = nodes.single {
            it.config.getOrNull(SemanticsActions.OnClick) != null && it.config.getOrNull(SemanticsProperties.Text) == null &&
                it.boundsInRoot.center.y in message.top..message.bottom
        }
        close.config[SemanticsActions.OnClick].action!!()
        run(300)
    }
}
