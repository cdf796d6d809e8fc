/*
 * Draws a selection thumb as a glass capsule over a backdrop and makes it react to touch. Pressed
 * and dragged states from the caller's interaction source feed one spring-animated progress value.
 * The effect sizes, highlight alpha, scale and surface alpha are each interpolated from that
 * value. The caller owns the interaction source and has to attach it to its own gesture handling,
 * since this composable only reads it.
 */
package ir.braranix.app.coreui.component.selection

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsDraggedAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.lerp

import com.kyant.backdrop.Backdrop
import com.kyant.backdrop.drawBackdrop
import com.kyant.backdrop.highlight.Highlight
import com.kyant.shapes.Capsule

import ir.braranix.app.coreui.designsystem.glass.LocalAppGlassQuality
import ir.braranix.app.coreui.designsystem.glass.glassEffects

/**
 * Capsule-shaped glass thumb drawn over [backdrop].
 *
 * While [enabled] and the [interactionSource] is pressed or dragged, the press
 * progress animates towards 1: blur drops, lens effects grow, the ambient
 * highlight brightens, the thumb scales up and its [color] surface fades.
 */
@Composable
internal fun GlassSelectionThumb(
    backdrop: Backdrop,
    color: Color,
    enabled: Boolean,
    interactionSource: MutableInteractionSource,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit = {},
) {
    // Either flag alone drives the target to 1, so a drag keeps the thumb expanded whether or not
    // a press is still recorded.
    val isPressed by interactionSource.collectIsPressedAsState()
    val isDragged by interactionSource.collectIsDraggedAsState()

    // A damping ratio of 0.6 lets the spring overshoot, so progress can briefly pass 1 or dip
    // below 0, and the interpolated values go slightly past their endpoints.
    val pressedProgress by
        animateFloatAsState(
            targetValue = if (enabled && (isPressed || isDragged)) 1f else 0f,
            animationSpec = spring(dampingRatio = 0.6f, stiffness = 300f),
            label = "Glass thumb press",
        )

    val quality = LocalAppGlassQuality.current

    // At progress 0.5 the first size argument is lerp(8, 2, 0.5) = 5 dp and the two scaled ones
    // are 5 dp and 7 dp. Highlight alpha is 0.7, scale is 1.175, and an opaque color is drawn at
    // alpha 0.4.
    Box(
        modifier =
            modifier.drawBackdrop(
                backdrop = backdrop,
                shape = { Capsule() },
                effects = {
                    glassEffects(
                        quality,
                        lerp(8f, 2f, pressedProgress).dp,
                        4.dp,
                        10.dp * pressedProgress,
                        14.dp * pressedProgress,
                        false,
                        true,
                    )
                },
                highlight = { Highlight.Ambient.copy(alpha = 0.4f + pressedProgress * 0.6f) },
                layerBlock = {
                    val scale = lerp(1f, 1.35f, pressedProgress)
                    scaleX = scale
                    scaleY = scale
                },
                onDrawSurface = {
                    drawRect(color = color.copy(alpha = color.alpha * lerp(0.65f, 0.15f, pressedProgress)))
                },
            ),
        contentAlignment = Alignment.Center,
        content = content,
    )
}
