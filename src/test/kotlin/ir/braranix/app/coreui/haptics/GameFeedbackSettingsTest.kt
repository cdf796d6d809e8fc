/*
 * Checks that sound effects and vibration obey the global toggles in GameFeedbackSettings. Sound
 * is observed through the clip files the player writes to the cache directory, and vibration
 * through Robolectric's shadow of the default vibrator. Both toggles live in a shared object, so
 * teardown switches them back on for later tests.
 */
package ir.braranix.app.coreui.haptics

import android.content.ContentProvider
import android.content.Context
import android.content.pm.ProviderInfo
import android.os.Looper
import android.os.VibratorManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import ir.braranix.app.coreui.sound.rememberSoundEffect
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GameFeedbackSettingsTest {

    init {
        // The host's part: Compose resources' context provider, which Robolectric doesn't create.
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildContentProvider(
            Class.forName("org.jetbrains.compose.resources.AndroidContextProvider") as Class<ContentProvider>,
        ).create(ProviderInfo().apply { authority = "ir.braranix.app.resources.AndroidContextProvider" })
    }

    /**
     * Building the activity in the initializer runs after the init block above, so the resource
     * context provider exists before any resources are read.
     */
    private val controller = Robolectric.buildActivity(ComponentActivity::class.java).setup()
    private val activity get() = controller.get()

    @After
    fun stop() {
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
        // The toggles are global state, so a test that leaves one off would silence the next test.
        GameFeedbackSettings.soundEnabled = true
        GameFeedbackSettings.vibrationEnabled = true
    }

    /** Lets the main looper and background loading run until [done] or [millis] pass. */
    private fun runUntil(millis: Long = 5000, done: () -> Boolean) {
        // Each round advances 20 ms of looper time and sleeps 20 ms of real time, so millis / 40
        // rounds span about millis in total; for example, 5000 gives 125 rounds. It returns early
        // once done is true.
        repeat((millis / 40).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            Thread.sleep(20)
        }
    }

    /**
     * A played clip shows up as a file whose name starts with sfx_ in the activity's cache
     * directory; listFiles can return null, and orEmpty turns that into an empty list.
     */
    private fun playedClips(): List<File> =
        activity.cacheDir.listFiles().orEmpty().filter { it.name.startsWith("sfx_") }

    @Test
    fun soundPlaysTheShippedClipOnlyWhileSoundIsOn() {
        var play: () -> Unit = {}
        activity.setContent { play = rememberSoundEffect("files/ui_pop.wav") }
        shadowOf(Looper.getMainLooper()).idle()
        // Removes clips left by earlier runs so the counts below start from zero.
        playedClips().forEach(File::delete)

        GameFeedbackSettings.soundEnabled = false
        play()
        // The condition never holds, so the whole 500 ms passes, giving a wrongly started playback
        // time to write a file.
        runUntil(millis = 500) { false }
        assertEquals(emptyList<File>(), playedClips())

        GameFeedbackSettings.soundEnabled = true
        play()
        runUntil { playedClips().isNotEmpty() }
        // The packaged asset is read straight from the APK so the written clip can be compared
        // byte for byte.
        val shipped = activity.assets
            .open("composeResources/ir.braranix.app.coreui.generated.resources/files/ui_pop.wav")
            .use { it.readBytes() }
        assertEquals(1, playedClips().size)
        assertArrayEquals(shipped, playedClips().single().readBytes())
    }

    @Test
    fun vibrationFollowsTheToggle() {
        var haptics: Vibrator? = null
        activity.setContent { haptics = rememberVibrator() }
        shadowOf(Looper.getMainLooper()).idle()
        // The vibrator the app is expected to drive, taken from VibratorManager so its shadow can
        // be queried.
        val device = (activity.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator

        GameFeedbackSettings.vibrationEnabled = false
        haptics!!(HapticPattern.Success)
        assertFalse(shadowOf(device).isVibrating)
        // With vibration off, no waveform was ever handed to the device.
        assertNull(shadowOf(device).pattern)

        GameFeedbackSettings.vibrationEnabled = true
        haptics!!(HapticPattern.Success)
        assertTrue(shadowOf(device).isVibrating)
        // Android's waveform starts with a delay, which the app's patterns leave out.
        assertArrayEquals(longArrayOf(0) + VibrationPatterns.Victory, shadowOf(device).pattern)
    }
}
