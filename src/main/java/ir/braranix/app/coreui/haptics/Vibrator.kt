/*
 * Defines the Vibrator callback and a composable that wraps the platform vibrator, so patterns
 * play only while GameFeedbackSettings.vibrationEnabled is true.
 */
package ir.braranix.app.coreui.haptics

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

fun interface Vibrator {
    fun vibrate(pattern: LongArray)

    /** Plays a named cue, as `haptics(HapticPattern.Success)`. */
    operator fun invoke(cue: HapticPattern) = vibrate(cue.pattern)
}

@Composable
fun rememberVibrator(): Vibrator {
    val platformVibrator = rememberPlatformVibrator()
    return remember(platformVibrator) {
        Vibrator { pattern ->
            if (GameFeedbackSettings.vibrationEnabled) {
                platformVibrator.vibrate(pattern)
            }
        }
    }
}
