/*
 * Turns a composable into an interactive glass surface and builds a capsule button on top of it.
 * The modifier works from the Compose interaction stream and from raw pointer events, and both
 * feed one remembered InteractiveHighlight. A graphics-layer block reads that highlight's press
 * progress and drag offset to scale, shift and stretch the element. The block then goes either
 * into drawBackdrop or into a plain graphicsLayer. LiquidButton resolves a container colour and
 * passes a glass backdrop down through composition locals to AppButton.
 */
package ir.braranix.app.coreui.component.button

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.isSpecified
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp

import com.kyant.backdrop.Backdrop
import com.kyant.backdrop.drawBackdrop

import ir.braranix.app.coreui.designsystem.glass.appGlassBorder
import ir.braranix.app.coreui.designsystem.glass.AppGlassComponent
import ir.braranix.app.coreui.designsystem.glass.glassEffects
import ir.braranix.app.coreui.designsystem.glass.LocalAppGlassBackdrop
import ir.braranix.app.coreui.designsystem.glass.AppGlassQuality
import ir.braranix.app.coreui.designsystem.glass.LocalAppGlassQuality
import ir.braranix.app.coreui.designsystem.glass.appGlassBackdrop
import ir.braranix.app.coreui.designsystem.glass.isAppGlassEnabled
import ir.braranix.app.coreui.designsystem.glass.LocalFloatingControlBackdrop
import ir.braranix.app.coreui.designsystem.glass.isLiquidGlassSupported
import ir.braranix.app.coreui.designsystem.glass.interaction.InteractiveHighlight

@Composable
@Suppress("modifier_missing")
/**
 * Liquid glass button modifier.
 * Press bounces and scales the button.
 * If there is no backdrop or liquid glass is disabled, returns this modifier unchanged.
 */
internal fun Modifier.liquidButtonGlass(
    backdrop: Backdrop?,
    shape: androidx.compose.ui.graphics.Shape,
    tint: androidx.compose.ui.graphics.Color,
    enabled: Boolean,
    interactionSource: androidx.compose.foundation.interaction.MutableInteractionSource,
    isInteractive: Boolean = true,
    drawSurface: Boolean = true,
    border: androidx.compose.foundation.BorderStroke? = null,
    drawBorder: Boolean = true,
    component: AppGlassComponent = AppGlassComponent.Buttons,
): Modifier {
    // With no backdrop, or glass off for this component, nothing is added: no highlight, pointer
    // handling, deformation or border.
    if (backdrop == null || !isAppGlassEnabled(component)) {
        return this
    }

    val scope = androidx.compose.runtime.rememberCoroutineScope()
    val quality = LocalAppGlassQuality.current
    
    val onSurface = MaterialTheme.colorScheme.onSurface
    // A new highlight is built whenever the scope, colour, quality or drawSurface changes. Its own
    // drawing is on only at Full quality with a surface drawn.
    val highlight = androidx.compose.runtime.remember(scope, onSurface, quality, drawSurface) {
        InteractiveHighlight(
            scope = scope,
            color = onSurface,
            enabled = drawSurface && quality == AppGlassQuality.Full,
        )
    }
    
    // Bridge the InteractionSource to the InteractiveHighlight
    val currentEnabled = enabled && isInteractive
    // The effect restarts when the source, highlight or enabled state changes. Once disabled, it
    // releases any press still held and stops collecting.
    androidx.compose.runtime.LaunchedEffect(interactionSource, highlight, currentEnabled) {
        if (!currentEnabled) {
            highlight.release()
            return@LaunchedEffect
        }
        interactionSource.interactions.collect { interaction ->
            when (interaction) {
                is androidx.compose.foundation.interaction.PressInteraction.Press -> {
                    val pos = interaction.pressPosition
                    // Presses without a position, such as keyboard presses, are placed at the
                    // origin.
                    val offset = if (pos.isSpecified) pos else androidx.compose.ui.geometry.Offset.Zero
                    highlight.press(offset)
                }
                is androidx.compose.foundation.interaction.PressInteraction.Release,
                is androidx.compose.foundation.interaction.PressInteraction.Cancel -> {
                    highlight.release()
                }
            }
        }
    }

    val pointer = if (currentEnabled) {
        // Listening on the Initial pass with requireUnconsumed false lets the highlight see
        // touches before descendants do, even if they consume them.
        Modifier.pointerInput(highlight) {
            awaitEachGesture {
                val down = awaitFirstDown(
                    requireUnconsumed = false,
                    pass = androidx.compose.ui.input.pointer.PointerEventPass.Initial,
                )
                highlight.press(down.position)
                try {
                    var event = awaitPointerEvent(androidx.compose.ui.input.pointer.PointerEventPass.Initial)
                    while (true) {
                        // The loop ends when the tracked pointer leaves the event or is lifted.
                        // The lift position is still passed to dragTo first.
                        val change = event.changes.firstOrNull { it.id == down.id } ?: break
                        highlight.dragTo(change.position)
                        if (!change.pressed) break
                        event = awaitPointerEvent(androidx.compose.ui.input.pointer.PointerEventPass.Initial)
                    }
                } catch (throwable: Throwable) {
                    highlight.release()
                    throw throwable
                }
                highlight.release()
            }
        }
    } else Modifier

    // Press scale plus a drag-dependent offset and stretch
    val defaultGraphicsLayer: (androidx.compose.ui.graphics.GraphicsLayerScope.() -> Unit)? = if (currentEnabled) {
        {
            // Sizes are floored at 1px so the divisions below never hit zero before layout.
            val width = size.width.coerceAtLeast(1f)
            val height = size.height.coerceAtLeast(1f)
            
            val progress = highlight.pressProgress
            // At full press the scale grows by 4dp relative to height. For a 48dp-tall button that
            // is 1 + 4/48 ≈ 1.083.
            val scale = androidx.compose.ui.util.lerp(1f, 1f + 4.dp.toPx() / height, progress)

            val maxDragScale = 4.dp.toPx() / height
            val offset = highlight.offset
            // tanh keeps the shift below minDimension. For example, minDimension 100px and
            // offset.x 200px give tanh(0.1)·100 ≈ 9.97px.
            translationX = kotlin.math.tanh(offset.x * 0.05f / size.minDimension.coerceAtLeast(1f)) * size.minDimension.coerceAtLeast(1f)
            translationY = kotlin.math.tanh(offset.y * 0.05f / size.minDimension.coerceAtLeast(1f)) * size.minDimension.coerceAtLeast(1f)

            val maxOffset = size.maxDimension.coerceAtLeast(1f)
            val offsetAngle = kotlin.math.atan2(offset.y, offset.x)
            // Each axis stretches with the drag's share along it, since cos(angle)·offset.x equals
            // offset.x²/|offset|. The aspect factor damps the short axis: for 200×48, the Y
            // stretch is multiplied by 0.24.
            scaleX = scale + maxDragScale * kotlin.math.abs(kotlin.math.cos(offsetAngle) * offset.x / maxOffset) * (width / height).coerceAtMost(1f)
            scaleY = scale + maxDragScale * kotlin.math.abs(kotlin.math.sin(offsetAngle) * offset.y / maxOffset) * (height / width).coerceAtMost(1f)
        }
    } else null

    var out: Modifier = this
    // With a surface, the deformation runs inside drawBackdrop. Without one, it is applied as a
    // plain graphicsLayer so pressing still moves the element.
    if (drawSurface) {
        out = out.drawBackdrop(
            backdrop = backdrop,
            shape = { shape },
            effects = {
                glassEffects(
                    quality = quality,
                    blurRadius = 4.dp,
                    refractionHeight = 12.dp,
                    refractionAmount = 24.dp,
                )
            },
            highlight = null, // the InteractiveHighlight draws the highlight instead
            shadow = null,
            layerBlock = defaultGraphicsLayer,
            onDrawSurface = {
                if (quality == AppGlassQuality.Full) {
                    // The hue-blended tint is drawn only at Full quality. The 75%-alpha tint fill
                    // is drawn at every quality.
                    drawRect(tint, blendMode = BlendMode.Hue)
                }
                drawRect(tint.copy(alpha = tint.alpha * 0.75f))
            },
        )
    } else {
        defaultGraphicsLayer?.let { layer -> out = out.graphicsLayer(layer) }
    }

    // For the border, drawBorder false wins, then an explicit border, then a 1dp tint border only
    // when a surface is drawn. The highlight's modifier is added only when interactive with a
    // surface.
    return out
        .then(when {
            !drawBorder -> Modifier
            border != null -> Modifier.appGlassBorder(border, shape)
            drawSurface -> Modifier.appGlassBorder(1.dp, tint, shape)
            else -> Modifier
        })
        .then(if (currentEnabled && drawSurface) highlight.modifier else Modifier)
        .then(pointer)
}

/**
 * Capsule glass button. The container colour prefers tint, then surfaceColor, then the theme's
 * surfaceContainer.
 */
@Composable
fun LiquidButton(
    onClick: () -> Unit,
    backdrop: Backdrop,
    modifier: Modifier = Modifier,
    isInteractive: Boolean = true,
    tint: Color = Color.Unspecified,
    surfaceColor: Color = Color.Unspecified,
    enabled: Boolean = true,
    content: @Composable RowScope.() -> Unit
) {
    val colors = MaterialTheme.colorScheme
    val containerColor = when {
        tint != Color.Unspecified -> tint
        surfaceColor != Color.Unspecified -> surfaceColor
        else -> colors.surfaceContainer
    }

    // Where liquid glass is unsupported, the provided backdrop is null.
    val appGlassBackdrop = if (isLiquidGlassSupported()) appGlassBackdrop(AppGlassComponent.Buttons, backdrop) else null

    androidx.compose.runtime.CompositionLocalProvider(
        LocalAppGlassBackdrop provides appGlassBackdrop,
        LocalFloatingControlBackdrop provides null
    ) {
        // Height is fixed at 48dp with 16dp horizontal padding. The content colour is derived from
        // the resolved container colour.
        AppButton(
            onClick = onClick,
            modifier = modifier.height(48.dp),
            enabled = enabled,
            shape = com.kyant.shapes.Capsule(),
            colors = ButtonDefaults.buttonColors(
                containerColor = containerColor,
                contentColor = contentColorFor(containerColor)
            ),
            contentPadding = PaddingValues(horizontal = 16.dp),
            isInteractive = isInteractive,
            content = content
        )
    }
}
