@file:JvmName("MusicPlayerKt")

package ir.braranix.app.coreui.sound

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState

import ir.braranix.app.coreui.generated.resources.Res
import ir.braranix.app.coreui.haptics.GameFeedbackSettings

import java.util.concurrent.CancellationException

/**
 * Mutes the menu playlist while this composable is in the composition, by raising
 * [AppMusic.gameplayDepth] on enter and lowering it again on dispose.
 */
@Composable
fun SilenceMenuMusicWhileInGame() {
    DisposableEffect(Unit) {
        // This is a counter, not a flag: with two in-game screens composed, music stays muted
        // until both are disposed.
        AppMusic.gameplayDepth++
        onDispose { AppMusic.gameplayDepth-- }
    }
}

/**
 * Composable host for the menu playlist. It starts at a random track, plays it, then
 * moves on to the next track in the list when playback completes. Playback stops whenever
 * the host app is in the background, music is disabled, or any in-game screen is composed,
 * and the current track starts again from the beginning once playing is allowed again.
 */
@Composable
fun MenuMusicHost() {
    val player = rememberMusicPlayer()

    // Stop audio when the host app is backgrounded so it doesn't bleed under the system UI.
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Recomposes on every lifecycle change; STARTED or above counts as foreground.
    val lifecycleState by lifecycle.currentStateAsState()
    val inForeground = lifecycleState.isAtLeast(Lifecycle.State.STARTED)

    // Play only when the music setting is on, no in-game screen is composed, and the app is
    // in the foreground.
    val shouldPlay = GameFeedbackSettings.musicEnabled &&
        AppMusic.gameplayDepth == 0 &&
        inForeground

    // Track the current index so the playlist can advance after each song finishes.
    var trackIndex by remember { mutableIntStateOf(menuTracks.indices.random()) }

    // Keyed on [shouldPlay] so the track index is kept across foreground/background
    // transitions; advances to the next track on completion via [trackIndex].
    LaunchedEffect(shouldPlay, trackIndex) {
        // A change to either key cancels the previous run. When shouldPlay turns true again, the
        // same index restarts from the beginning.
        if (!shouldPlay) {
            player.stop()
            return@LaunchedEffect
        }
        val bytes = try {
            Res.readBytes(menuTracks[trackIndex])
        } catch (e: CancellationException) {
            // Cancellation is rethrown so an effect restart is not logged as a load failure.
            throw e
        } catch (e: Throwable) {
            println("Menu music: failed to load ${menuTracks[trackIndex]}: $e")
            // After a failed load the playlist stays on this track until a key changes.
            return@LaunchedEffect
        }
        // Wraps around, e.g. index 2 with 3 tracks becomes 0. The write restarts the effect, which
        // plays the next track.
        player.play(bytes) { trackIndex = (trackIndex + 1).mod(menuTracks.size) }
    }

    // Cancelling the effect does not stop the player, so leaving the composition stops it
    // explicitly.
    DisposableEffect(player) { onDispose { player.stop() } }
}

private val menuTracks = listOf<String>(
    "files/music/title_screen.mp3",
    "files/music/golf_results.mp3",
    "files/music/fitness_results.mp3",
)
