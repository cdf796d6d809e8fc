/*
 * Two GameChatScreenModels, for ali and sara, share one FakeRoom, so a message sent by one reaches
 * both through the room's broadcast. The models are built in Voyager's store to get their own
 * scopes and are disposed after each test. The first idle() in each test lets both models start
 * collecting chat before anything is sent.
 */
package ir.braranix.app.features.game.presentation.chat

import ir.braranix.app.features.game.presentation.FakeRoom
import ir.braranix.app.features.game.presentation.disposeScreenModels
import ir.braranix.app.features.game.presentation.idle
import ir.braranix.app.features.game.presentation.screenModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameChatScreenModelTest {
    private val room = FakeRoom()
    private val ali = screenModel { GameChatScreenModel("r1", "ali", "Ali", "1", room.client("ali", "Ali")) }
    private val sara = screenModel { GameChatScreenModel("r1", "sara", "Sara", "2", room.client("sara", "Sara")) }

    @After
    fun tearDown() = disposeScreenModels()

    @Test
    fun presetReachesTheOtherPlayerAndTheSenderSeesItOnce() {
        idle()
        // The preset id "gg" is sent, and both players see it as its label from QuickChatPresets.
        ali.sendQuick("gg")
        idle()

        val label = QuickChatPresets.toMap().getValue("gg")
        assertEquals(listOf("ali" to label), sara.state.value.messages.map { it.senderId to it.text })
        // The sender's list holds the message once, as received back from the room's broadcast.
        assertEquals(listOf("ali" to label), ali.state.value.messages.map { it.senderId to it.text })
        // Closed chat: the message is counted and toasted for the receiver.
        assertEquals(1, sara.state.value.unreadCount)
        assertEquals(label, sara.state.value.toast?.text)

        // Opening the chat resets the unread count and clears the toast.
        sara.open()
        assertEquals(0, sara.state.value.unreadCount)
        assertEquals(null, sara.state.value.toast)
    }

    @Test
    fun mutedChatDropsIncomingMessagesUntilUnmuted() {
        idle()
        sara.setMuted(true)
        // Messages that arrive while muted are dropped and are not restored after unmuting.
        ali.send("  سلام  ")
        idle()
        assertEquals(emptyList<String>(), sara.state.value.messages.map { it.text })

        sara.setMuted(false)
        ali.send("دوباره")
        // A blank message is not sent, and ali's own list shows the trimmed text.
        ali.send("   ")
        idle()
        assertEquals(listOf("دوباره"), sara.state.value.messages.map { it.text })
        assertEquals(listOf("سلام", "دوباره"), ali.state.value.messages.map { it.text })
    }
}
