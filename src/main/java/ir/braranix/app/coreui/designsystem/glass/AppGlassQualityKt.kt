/*
 * Exposes the glass quality through a static composition local, which falls back to Balanced when
 * nothing is provided.
 */
package ir.braranix.app.coreui.designsystem.glass

import androidx.compose.runtime.staticCompositionLocalOf

val LocalAppGlassQuality = staticCompositionLocalOf { AppGlassQuality.Balanced }
