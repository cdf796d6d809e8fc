/*
 * Builds one Android sound-effect player per composition and reuses it across recompositions while
 * the context stays unchanged.
 */
package ir.braranix.app.coreui.sound

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

@Composable
fun rememberSoundEffectPlayer(): SoundEffectPlayer {
    // The application context lives longer than any activity, so the remembered player holds no
    // activity.
    val context = LocalContext.current.applicationContext
    return remember(context) { AndroidSoundEffectPlayer(context) }
}
