/*
 * Applies the shared glass look inside a backdrop effect scope. Vibrancy and blur come first, and
 * a lens sized to fit the shape's rounded corners is added only at full quality.
 */
package ir.braranix.app.coreui.designsystem.glass

import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.kyant.backdrop.BackdropEffectScope
import com.kyant.backdrop.effects.blur
import com.kyant.backdrop.effects.lens
import com.kyant.backdrop.effects.vibrancy
import com.kyant.shapes.RoundedRectangularShape

fun BackdropEffectScope.glassEffects(
    quality: AppGlassQuality,
    blurRadius: Dp,
    balancedBlurRadius: Dp = blurRadius,
    refractionHeight: Dp = 0.dp,
    refractionAmount: Dp = 0.dp,
    vibrant: Boolean = true,
    chromaticAberration: Boolean = false,
) {
    val fullQuality = quality == AppGlassQuality.Full
    if (fullQuality && vibrant) vibrancy()
    // Any quality other than Full takes the smaller radius, so 24dp and 12dp give 12dp.
    val effectiveBlur = if (fullQuality) blurRadius else minOf(blurRadius, balancedBlurRadius)
    blur(effectiveBlur.toPx())
    if (!fullQuality) return

    val effectiveShape = shape
    // The lens height is capped by the smallest corner radius. Shapes of any other kind get no
    // lens.
    val maxLensHeight = when (effectiveShape) {
        is RoundedRectangularShape -> {
            val corners = effectiveShape.corners(size, layoutDirection, this)
            minOf(
                corners.topLeft,
                corners.topRight,
                corners.bottomLeft,
                corners.bottomRight,
            )
        }
        is CornerBasedShape -> minOf(
            effectiveShape.topStart.toPx(size, this),
            effectiveShape.topEnd.toPx(size, this),
            effectiveShape.bottomStart.toPx(size, this),
            effectiveShape.bottomEnd.toPx(size, this),
            size.minDimension / 2f,
        )
        else -> return
    }
    // coerceAtLeast keeps each upper bound non-negative, because coerceIn throws when max is below
    // min. For example, 48px of refraction height against 16px corners becomes 16px.
    lens(
        refractionHeight = refractionHeight.toPx().coerceIn(0f, maxLensHeight.coerceAtLeast(0f)),
        refractionAmount = refractionAmount.toPx().coerceIn(0f, size.minDimension.coerceAtLeast(0f)),
        chromaticAberration = chromaticAberration,
    )
}
