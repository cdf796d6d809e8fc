/*
 * Provides glass settings to composables and turns glass on per component only when both the
 * settings and device support allow it.
 */
package ir.braranix.app.coreui.designsystem.glass

import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf

import com.kyant.backdrop.Backdrop

val LocalAppGlassSettings = compositionLocalOf { AppGlassConfig.settings }

@Composable
fun isAppGlassEnabled(component: AppGlassComponent): Boolean {
    return LocalAppGlassSettings
        .current
        .isEnabled(component) &&
        isLiquidGlassSupported()
}

@Composable
fun appGlassBackdrop(
    component: AppGlassComponent,
    backdrop: Backdrop?,
): Backdrop? {
    // Returns null when glass is off or unsupported for the component; a null input stays null
    // either way.
    return backdrop
        .takeIf { isAppGlassEnabled(component) }
}
