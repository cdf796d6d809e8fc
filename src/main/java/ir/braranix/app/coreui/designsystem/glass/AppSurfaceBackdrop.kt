package ir.braranix.app.coreui.designsystem.glass

import androidx.compose.material3.LocalAbsoluteTonalElevation
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.surfaceColorAtElevation
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import com.kyant.backdrop.backdrops.rememberBackdrop

/**
 * Exposes a flat compositing surface to floating controls beneath [content].
 *
 * An opaque `surface` colour is replaced by its resolved elevation colour, so
 * tonal shifts of the current theme are sampled too.
 * Translucent colours are drawn over whatever has already been rendered;
 * nested surfaces therefore continue to compose visually while still giving
 * descendants an isolated shader source.
 *
 * Without a [LocalAppGlassBackdrop] or with a fully transparent [color], this
 * becomes a no-op and preserves the ordinary Compose background layout.
 */
@Composable
fun ProvideAppSurfaceBackdrop(color: Color, content: @Composable () -> Unit) {
    // Both checks sit before any remember call, so toggling between the no-op and the backdrop
    // path changes the call structure and drops remembered state.
    val appBackdrop = LocalAppGlassBackdrop.current
    if (appBackdrop == null || color.alpha == 0f) {
        content()
        return
    }

    // Only an exact match with the theme surface is swapped; any other colour, even a close one,
    // is drawn as given.
    val sampledColor = if (color == MaterialTheme.colorScheme.surface) {
        MaterialTheme.colorScheme.surfaceColorAtElevation(LocalAbsoluteTonalElevation.current)
    } else {
        color
    }

    // Keyed on the resolved colour, so the draw lambda and the backdrop built from it change only
    // when that colour does.
    val onDraw: DrawScope.(drawParent: DrawScope.() -> Unit) -> Unit = remember(sampledColor) {
        { drawParent ->
            if (sampledColor.alpha < 1f) drawParent()
            drawRect(sampledColor)
        }
    }
    val backdrop = rememberBackdrop(appBackdrop, onDraw)
    // Descendants sample this backdrop instead of the outer one, so nested providers chain.
    CompositionLocalProvider(LocalAppGlassBackdrop provides backdrop, content = content)
}
