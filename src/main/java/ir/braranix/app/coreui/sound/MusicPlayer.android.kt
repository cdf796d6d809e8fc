package ir.braranix.app.coreui.sound

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

/** Remembers a [MusicPlayer] bound to the application context. */
@Composable
fun rememberMusicPlayer(): MusicPlayer {
    // Application context, so the remembered player never holds an Activity.
    val context = LocalContext.current.applicationContext
    return remember(context) { AndroidMusicPlayer(context) }
}
