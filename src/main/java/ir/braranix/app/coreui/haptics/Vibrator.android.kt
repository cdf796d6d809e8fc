/*
 * Supplies the Android Vibrator: a remembered lambda that, on each call, fetches the system
 * vibrator, converts the timing array into an Android waveform and plays it once.
 */
package ir.braranix.app.coreui.haptics

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.VibratorManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

@Composable
fun rememberPlatformVibrator(): Vibrator {
    val context = LocalContext.current
    val appContext = context.applicationContext
    // Keyed on the application context, so recompositions reuse one Vibrator instance.
    return remember(appContext) {
        Vibrator { pattern ->
            runCatching {
                val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    (appContext.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager)
                        .defaultVibrator
                } else {
                    @Suppress("DEPRECATION")
                    appContext.getSystemService(Context.VIBRATOR_SERVICE) as android.os.Vibrator
                }
                // Android patterns prepend an initial delay; our patterns start immediately.
                val androidPattern = LongArray(pattern.size + 1).also { androidPattern ->
                    pattern.copyInto(androidPattern, destinationOffset = 1)
                }
                // A repeat index of -1 plays the waveform once without looping.
                vibrator.vibrate(VibrationEffect.createWaveform(androidPattern, -1))
            }
        }
    }
}
