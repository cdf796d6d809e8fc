package ir.braranix.app.features.rooms.presentation.screen.lobby

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.sp
import ir.braranix.app.coreui.sound.SilenceMenuMusicWhileInGame
import ir.braranix.app.coreui.sound.rememberCountdownBeepSound
import ir.braranix.app.coreui.sound.rememberCountdownGoSound
import ir.braranix.app.coreui.theme.AppColors
import kotlinx.coroutines.delay

/**
 * شمارش معکوس از [startFrom] تا ۱ قبل از ورود به بازی. هر عدد با scale از 0.4 به 1 وارد می‌شه
 * (۲۵۰ms) و بعد ۷۰۰ms نمایش داده می‌شه.
 *
 * **Sound**: هر tick با [rememberCountdownBeepSound] beep پخش می‌شه +
 * تیک نهایی با [rememberCountdownGoSound]. بعد از تیک نهایی [onFinished] صدا زده می‌شه.
 */
@Composable
fun LobbyStartCountdown(
    onFinished: () -> Unit,
    startFrom: Int = 3,
    modifier: Modifier = Modifier,
) {
    // Not keyed on startFrom, so a later change to it is ignored; a value of 1 or less plays only
    // the go sound and finishes after one tick.
    var current by remember { mutableIntStateOf(startFrom) }
    val scale = remember { Animatable(1f) }
    val beep = rememberCountdownBeepSound()
    val go = rememberCountdownGoSound()

    // موزیک منو در طول شمارش معکوس ساکت می‌مونه.
    SilenceMenuMusicWhileInGame()

    // کنترل ticking از روی `current`: هر وقت mutable state جلو بره، صدا پخش می‌شه و scale رو
    // از 0.4 باز bounce می‌کنه.
    LaunchedEffect(current) {
        (if (current > 1) beep() else go())
        scale.snapTo(0.4f)
        scale.animateTo(targetValue = 1f, animationSpec = tween(durationMillis = 250))
        delay(700)
        // Lowering `current` changes the effect key, so Compose cancels this effect and starts a
        // new tick; each tick takes about 950ms, so 3, 2, 1 reaches onFinished after about 2.85s.
        if (current > 1) {
            current -= 1
        } else {
            onFinished()
        }
    }

    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = current.toString(),
            modifier = Modifier.graphicsLayer {
                // Reading scale inside graphicsLayer redraws only the layer each frame, without
                // recomposing the Text.
                scaleX = scale.value
                scaleY = scale.value
            },
            color = AppColors.accent,
            style = MaterialTheme.typography.headlineSmall.copy(fontSize = 64.sp),
        )
    }
}
