/*
 * Shows a screen's bottom bar either as a floating rounded glass panel drawn over a shared
 * backdrop or as a standard Material BottomAppBar. The glass path is taken only when a backdrop is
 * passed and glass is switched on for the bottom bar component. Both paths take the same modifier,
 * window insets and row content, so callers need not know which one was chosen.
 */
package ir.braranix.app.coreui.designsystem.scaffold.bottombar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.BottomAppBarDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.kyant.backdrop.Backdrop
import com.kyant.backdrop.drawBackdrop
import com.kyant.backdrop.effects.blur
import com.kyant.backdrop.effects.lens
import com.kyant.backdrop.effects.vibrancy
import ir.braranix.app.coreui.designsystem.glass.AppGlassComponent
import ir.braranix.app.coreui.designsystem.glass.isAppGlassEnabled

/**
 * Bottom bar that draws a glass backdrop when a [backdrop] is given and glass is enabled for the bottom bar,
 * and falls back to a plain [BottomAppBar] otherwise.
 */
@Composable
fun ScreenBottomBar(
    modifier: Modifier = Modifier,
    windowInsets: WindowInsets = BottomAppBarDefaults.windowInsets,
    backdrop: Backdrop? = null,
    content: @Composable RowScope.() -> Unit,
) {
    // With a null backdrop, or with glass off for the bottom bar, the plain bar is used even if
    // the other condition holds.
    if (backdrop != null && isAppGlassEnabled(AppGlassComponent.BottomBar)) {
        // The same shape is passed to drawBackdrop and to clip, so the blurred glass and the
        // clipped content share the same 32.dp rounded corners.
        val shape = RoundedCornerShape(32.dp)
        // This is drawn in front of the blurred backdrop through onDrawFront, tinting the glass
        // with the surface color at 65% opacity so content on the bar stays readable.
        val overlayContainerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.65f)
        
        // Critical: Apply system insets BEFORE drawBackdrop so they are not include in the blurred area
        val internalModifier = modifier
            .fillMaxWidth()
            .windowInsetsPadding(windowInsets)
            .padding(horizontal = 12.dp, vertical = 8.dp)

        // The outer 12.dp horizontal and 8.dp vertical padding leaves the glass panel floating
        // away from the screen edges. The glass area is then 72.dp tall, and the 4.dp inner
        // padding keeps row items off its rounded edges. Blur and lens radii are given in dp and
        // turned into pixels inside the effects block.
        Row(
            modifier = internalModifier
                .drawBackdrop(
                    backdrop = backdrop,
                    shape = { shape },
                    effects = {
                        vibrancy()
                        blur(8f.dp.toPx())
                        lens(16f.dp.toPx(), 16f.dp.toPx())
                    },
                    onDrawFront = {
                        drawRect(overlayContainerColor)
                    }
                )
                .clip(shape)
                .height(72.dp)
                .padding(horizontal = 4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
            content = content
        )
    } else {
        // The window insets are handed to BottomAppBar, so here the bar applies them itself.
        BottomAppBar(modifier = modifier, windowInsets = windowInsets, content = content)
    }
}
