/*
 * Renders BoxScopeChat in a ComposeHost with each callback appending its name to a log. It checks
 * that while the user is unsubscribed only presets can be sent and the free-text entry reports the
 * lock, and that once subscribed a typed message is sent. The callbacks are positional, so their
 * order must follow the composable's parameters.
 */
package ir.braranix.app.features.game.presentation.chat

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import ir.braranix.app.features.game.presentation.ComposeHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BoxScopeChatTest {
    @Test
    fun freeTextNeedsASubscriptionWhilePresetsAreFree() {
        val calls = mutableListOf<String>()
        var subscribed by mutableStateOf(false)
        var state by mutableStateOf(GameChatUiState())
        ComposeHost {
            BoxScopeChat(
                state, "me",
                { calls += "toggle"; state = state.copy(isOpen = !state.isOpen) }, { calls += "close" },
                { calls += "send $it" }, { calls += "mute $it" }, { calls += "open" },
                subscribed, { calls += "quick $it" }, { calls += "locked" }, Modifier.fillMaxSize(),
            )
        }.use { host ->
            host.click("چت")
            val (id, label) = QuickChatPresets.first()
            host.click(label)
            assertEquals(0, host.fields())
            host.click("🔒 چت آزاد با اشتراک")

            // Changing this state value recomposes the chat, and settle lets the text field appear
            // before typing.
            subscribed = true
            host.settle()
            host.type("سلام")
            host.click("ارسال")
            // close, mute and open are never called along this path.
            assertEquals(listOf("toggle", "quick $id", "locked", "send سلام"), calls)
        }
    }
}
