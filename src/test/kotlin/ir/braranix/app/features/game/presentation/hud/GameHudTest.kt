/*
 * Renders GameHud with two players and, once a player is tapped, a PlayerProfileDialog for them.
 * It then checks the scores, the self and initials labels, the dialog and the view-profile action.
 * Setup gives Compose resources an Android context and starts Koin with feedback preferences and a
 * ProfileRepository that throws on any call. Koin is stopped after each test so the next test can
 * start it again.
 */
package ir.braranix.app.features.game.presentation.hud

import android.content.ContentProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.coreui.generated.resources.Res
import ir.braranix.app.coreui.generated.resources.profile
import ir.braranix.app.features.game.presentation.ComposeHost
import ir.braranix.app.features.profile.domain.repository.ProfileRepository
import ir.braranix.app.features.settings.data.GameFeedbackPrefs
import ir.braranix.app.platform.AndroidContextHolder
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.getString
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class GameHudTest {
    @Before
    fun setUp() {
        // The Compose resources content provider is registered by class name so string resources
        // such as Res.string.profile can be read under Robolectric.
        AndroidContextHolder.appContext = RuntimeEnvironment.getApplication()
        @Suppress("UNCHECKED_CAST")
        Robolectric.setupContentProvider(
            Class.forName("org.jetbrains.compose.resources.AndroidContextProvider") as Class<ContentProvider>,
        )
        // No stats are asked for below, so the repository is never called.
        val noProfiles = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ProfileRepository::class.java)) { _, m, _ ->
            error("unexpected ${m.name}")
        } as ProfileRepository
        // The dynamic proxy implements ProfileRepository with every method failing, so any call
        // ends the test with the method's name.
        startKoin { modules(module { single { GameFeedbackPrefs() }; single { noProfiles } }) }
    }

    /**
     * startKoin fails while Koin is already running, so every test stops it.
     */
    @After
    fun tearDown() = stopKoin()

    @Test
    fun playersShowTheirScoresAndATapOpensTheirProfileDialog() {
        val players = listOf(
            HudPlayer("me", "Ali", "1", Color.Blue, "۳", isCurrent = true, isSelf = true, timerProgress = 0.5f),
            HudPlayer("p2", "Sara Rad", "2", Color.Red, "۵", isCurrent = false),
        )
        // Tapping a player sets this id, which shows the dialog below; dismissing clears it.
        var selected by mutableStateOf<String?>(null)
        val viewed = mutableListOf<String>()
        ComposeHost {
            GameHud(players, onExit = {}, onPlayerClick = { selected = it })
            selected?.let { id ->
                val p = players.first { it.id == id }
                PlayerProfileDialog(p.name, p.avatarId, canViewProfile = true, onViewProfile = { viewed += id }, onDismiss = { selected = null })
            }
        }.use { host ->
            assertTrue(host.has("۳") && host.has("۵"))
            // Your own cell carries "you"; the others their initials.
            assertTrue(host.has("تو"))
            // The other player's cell shows the initials of Sara Rad, S and R, joined by U+200C.
            host.click("S\u200cR")
            assertEquals("p2", selected)
            assertTrue(host.has("Sara Rad"))

            // getString is a suspend call, so it runs blocking to read the label of the dialog's
            // profile button.
            host.click(runBlocking { getString(Res.string.profile) })
            // Only the tapped player's id reaches onViewProfile.
            assertEquals(listOf("p2"), viewed)
        }
    }
}
