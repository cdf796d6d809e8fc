/*
 * Draws a full-width Material surface with the theme's large shape around caller content, styled
 * by a FooterUiState: a hidden footer emits nothing, an elevated one gets equal tonal and shadow
 * depth, and a disabled one is faded and reported as disabled to accessibility services.
 */
package ir.braranix.app.coreui.designsystem.scaffold.footer

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun ScreenFooter(
    state: FooterUiState = FooterUiState(),
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // Returning early leaves the footer out of composition entirely, so it takes no layout space.
    if (!state.visible) return

    val shape = MaterialTheme.shapes.large
    val elevation: Dp = if (state.elevated) 4.dp else 0.dp
    // Disabling only dims the surface and marks semantics; it does not block touches on the
    // content.
    val alphaValue = if (state.enabled) 1f else 0.6f

    Surface(
        modifier = modifier
            .fillMaxWidth()
            .alpha(alphaValue)
            .semantics {
                if (!state.enabled) {
                    disabled()
                }
            },
        shape = shape,
        tonalElevation = elevation,
        shadowElevation = elevation,
    ) {
        Box(
            modifier = Modifier,
            contentAlignment = Alignment.TopStart,
        ) {
            content()
        }
    }
}
