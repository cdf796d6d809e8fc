/*
 * Publishes the floating-control backdrop through a composition local that defaults to null. Two
 * modifiers apply appGlass with the FloatingControl style: one reads the local, and the other
 * takes the backdrop directly.
 */
package ir.braranix.app.coreui.designsystem.glass

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import com.kyant.backdrop.Backdrop

/**
 * Publishes the full-screen content backdrop beneath floating controls.
 */
val LocalFloatingControlBackdrop: ProvidableCompositionLocal<Backdrop?> = compositionLocalOf { null }

/**
 * Material-rendered glass for a small floating control, sampling
 * [LocalFloatingControlBackdrop].
 */
@Composable
fun Modifier.floatingControlGlass(shape: Shape, color: Color): Modifier =
    floatingGlass(LocalFloatingControlBackdrop.current, shape, color)

/**
 * Gives the same glass as floatingControlGlass, but the backdrop is passed in and may be null.
 */
@Composable
fun Modifier.floatingGlass(backdrop: Backdrop?, shape: Shape, color: Color): Modifier =
    appGlass(
        backdrop = backdrop,
        shape = shape,
        color = color,
        style = AppGlassStyle.FloatingControl,
    )
