/*
 * Bundles the blur, refraction, opacity, border and live-backdrop parameters for a glass surface
 * and defines named presets, each tagged with an AppGlassComponent. Several presets are built by
 * copying another, so changing Control alters Track, and changing Overlay alters Dialog and
 * TopBar.
 */
package ir.braranix.app.coreui.designsystem.glass

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class AppGlassStyle(
    val blurRadius: Dp = 8.dp,
    val refractionHeight: Dp = 8.dp,
    val refractionAmount: Dp = 12.dp,
    val surfaceAlpha: Float = 0.64f,
    val liveBackdrop: Boolean = false,
    val balancedBlurRadius: Dp = 4.dp,
    val drawBorder: Boolean = true,
    val component: AppGlassComponent = AppGlassComponent.SelectionControls,
) {
    companion object {
        /**
         * Keeps the constructor defaults for blur (8 dp, balanced 4 dp), refraction (8 and 12 dp)
         * and the SelectionControls component, and changes only opacity and live backdrop.
         */
        val Control = AppGlassStyle(
            surfaceAlpha = 0.35f,
            liveBackdrop = true,
        )
        /**
         * Matches Control, including its SelectionControls component and 0.35 opacity, but is
         * flat, with no refraction and no border.
         */
        val Track = Control.copy(
            refractionHeight = 0.dp,
            refractionAmount = 0.dp,
            drawBorder = false,
        )
        val Input = AppGlassStyle(
            surfaceAlpha = 0.72f,
            liveBackdrop = true,
            balancedBlurRadius = 6.dp,
            component = AppGlassComponent.Inputs,
        )
        val Overlay = AppGlassStyle(
            blurRadius = 48.dp,
            refractionHeight = 0.dp,
            refractionAmount = 0.dp,
            surfaceAlpha = 0.88f,
            liveBackdrop = true,
            balancedBlurRadius = 48.dp,
            component = AppGlassComponent.BottomSheets,
        )
        /**
         * Inherits Overlay's 48 dp blur and zero refraction; only opacity drops from 0.88 to 0.64,
         * and the component becomes Dialogs.
         */
        val Dialog = Overlay.copy(
            surfaceAlpha = 0.64f,
            component = AppGlassComponent.Dialogs,
        )
        val LoginCard = AppGlassStyle(
            blurRadius = 24.dp,
            refractionHeight = 0.dp,
            refractionAmount = 0.dp,
            surfaceAlpha = 0.72f,
            liveBackdrop = true,
            balancedBlurRadius = 24.dp,
            component = AppGlassComponent.LoginCards,
        )
        val Sidebar = AppGlassStyle(
            blurRadius = 24.dp,
            refractionHeight = 0.dp,
            refractionAmount = 0.dp,
            surfaceAlpha = 0.64f,
            liveBackdrop = true,
            balancedBlurRadius = 24.dp,
            component = AppGlassComponent.Sidebars,
        )
        /**
         * Leaves balancedBlurRadius at the 4 dp default, a third of its 12 dp blurRadius.
         */
        val Bar = AppGlassStyle(
            blurRadius = 12.dp,
            refractionHeight = 16.dp,
            refractionAmount = 16.dp,
            surfaceAlpha = 0.6f,
            liveBackdrop = true,
            drawBorder = false,
            component = AppGlassComponent.BottomBar,
        )
        /**
         * Inherits Overlay's zero refraction and live backdrop, but its balancedBlurRadius of 12
         * dp is a third of its 36 dp blurRadius, whereas Overlay uses 48 dp for both.
         */
        val TopBar = Overlay.copy(
            blurRadius = 36.dp,
            surfaceAlpha = 0.72f,
            balancedBlurRadius = 12.dp,
            drawBorder = false,
            component = AppGlassComponent.TopBar,
        )
        val FloatingControl = AppGlassStyle(
            blurRadius = 12.dp,
            refractionHeight = 8.dp,
            refractionAmount = 12.dp,
            surfaceAlpha = 0.45f,
            liveBackdrop = true,
            balancedBlurRadius = 6.dp,
            component = AppGlassComponent.FloatingButtons,
        )
    }
}
