/*
 * Stacks a full-size content area under an input bar pinned to the bottom center. The bar's
 * measured height is written to shared state and read back as the content's bottom padding, so the
 * content recomposes whenever the bar resizes. When a glass backdrop is present and enabled for
 * inputs, the content layer is recorded into a layer backdrop that the input reads through
 * LocalAppInputBackdrop.
 */
package ir.braranix.app.coreui.component.input

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.kyant.backdrop.backdrops.layerBackdrop
import com.kyant.backdrop.backdrops.rememberLayerBackdrop

import ir.braranix.app.coreui.designsystem.glass.AppGlassComponent
import ir.braranix.app.coreui.designsystem.glass.LocalAppGlassBackdrop
import ir.braranix.app.coreui.designsystem.glass.isAppGlassEnabled

@Composable
fun AppChatInputLayout(
    modifier: Modifier = Modifier,
    topPadding: Dp = 0.dp,
    content: @Composable (PaddingValues) -> Unit,
    input: @Composable () -> Unit,
) {
    val density = LocalDensity.current
    val appGlassBackdrop = LocalAppGlassBackdrop.current
    val supportsAppGlass = appGlassBackdrop != null && isAppGlassEnabled(AppGlassComponent.Inputs)
    // Null when glass is off, so the content layer is not recorded and the input receives null.
    val inputBackdrop = if (supportsAppGlass) rememberLayerBackdrop() else null
    // Holds 80.dp until the first measurement, giving 96.dp of bottom padding; keying on density
    // resets it when density changes.
    val inputHeight = remember(density) { mutableStateOf(80.dp) }

    Box(modifier = modifier) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .then(if (inputBackdrop != null) Modifier.layerBackdrop(inputBackdrop) else Modifier)
                .background(MaterialTheme.colorScheme.background)
        ) {
            // Leave room below the content for the measured input bar.
            content(
                PaddingValues(
                    top = topPadding,
                    bottom = inputHeight.value + 16.dp,
                )
            )
        }

        // A measured 168 px bar at density 2.625 becomes 64.dp, so the content gets 80.dp of
        // bottom padding.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .onSizeChanged { inputHeight.value = with(density) { it.height.toDp() } }
        ) {
            CompositionLocalProvider(LocalAppInputBackdrop provides inputBackdrop) {
                input()
            }
        }
    }
}
