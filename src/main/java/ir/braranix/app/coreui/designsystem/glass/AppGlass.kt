/*
 * Builds translucent glass surfaces for Compose screens on top of the backdrop library.
 * AppGlassBackgroundHost records its background slot into a layer backdrop when glass is enabled
 * and supported, then shares that backdrop, the merged settings and the quality through
 * composition locals. appGlass draws a given backdrop with blur and refraction effects, a tinted
 * surface and an optional border, and falls back to a plain background when glass is off.
 */
package ir.braranix.app.coreui.designsystem.glass

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

import com.kyant.backdrop.Backdrop
import com.kyant.backdrop.drawBackdrop
import com.kyant.backdrop.backdrops.LayerBackdrop
import com.kyant.backdrop.backdrops.rememberLayerBackdrop
import com.kyant.backdrop.backdrops.layerBackdrop
import com.kyant.backdrop.highlight.Highlight

/**
 * Defaults to null, and AppGlassBackgroundHost also provides null when glass is disabled or
 * unsupported.
 */
val LocalAppGlassBackdrop: ProvidableCompositionLocal<Backdrop?> = compositionLocalOf { null }

/**
 * Full-width rectangular variant for top bars, using the TopBar style preset.
 */
@Composable
fun Modifier.appTopBarGlass(backdrop: Backdrop?): Modifier = appGlass(
    backdrop = backdrop,
    shape = RectangleShape,
    color = MaterialTheme.colorScheme.surfaceContainerLow,
    style = AppGlassStyle.TopBar,
)

@Composable
fun Modifier.appGlass(
    backdrop: Backdrop?,
    shape: Shape,
    color: Color,
    style: AppGlassStyle = AppGlassStyle(),
    exportedBackdrop: LayerBackdrop? = null,
): Modifier {
    // Highlight is a lambda only when a border is drawn, so borderless styles get no edge
    // highlight.
    val highlight = if (style.drawBorder) ({ Highlight.Default }) else null
    val glassQuality = LocalAppGlassQuality.current
    // Without a live backdrop (or with glass disabled) the surface is painted as a plain background.
    val fallback = !style.liveBackdrop || !isAppGlassEnabled(style.component)
    // The fallback test runs before the null check, so disabled glass always gets a solid
    // background, while enabled glass without a backdrop returns the modifier unchanged and paints
    // nothing.
    return if (fallback) {
        background(color, shape)
    } else if (backdrop == null) {
        this
    } else {
        // The surface tint multiplies the color's own alpha by surfaceAlpha, so a color at alpha
        // 0.8 with surfaceAlpha 0.5 is drawn at 0.4 over the blurred backdrop.
        drawBackdrop(
            backdrop = backdrop,
            shape = { shape },
            effects = {
                glassEffects(
                    quality = glassQuality,
                    blurRadius = style.blurRadius,
                    balancedBlurRadius = style.balancedBlurRadius,
                    refractionHeight = style.refractionHeight,
                    refractionAmount = style.refractionAmount,
                )
            },
            highlight = highlight,
            shadow = null,
            onDrawSurface = {
                drawRect(color.copy(alpha = color.alpha * style.surfaceAlpha))
            },
            exportedBackdrop = exportedBackdrop,
        )
        .then(
            if (style.drawBorder) {
                // The 1dp outline is chained after drawBackdrop and uses the same shape, so it
                // follows the glass edge.
                Modifier.appGlassBorder(
                    width = 1.dp,
                    color = MaterialTheme.colorScheme.outlineVariant,
                    shape = shape,
                )
            } else {
                Modifier
            },
        )
    }
}

/**
 * The opaque fill goes first so the gradient's translucent stops blend over the background color
 * rather than over whatever lies beneath.
 */
fun DrawScope.drawAppGlassBackground(colors: ColorScheme) {
    drawRect(colors.background)
    drawRect(
        brush = Brush.linearGradient(
            colors = listOf(
                colors.primary.copy(alpha = 0.14f),
                colors.background,
                colors.tertiary.copy(alpha = 0.12f),
            ),
            start = Offset.Zero,
            end = Offset(size.width, size.height),
        ),
    )
}

@Composable
fun AppGlassBackgroundHost(
    enabled: Boolean,
    quality: AppGlassQuality = LocalAppGlassQuality.current,
    background: @Composable () -> Unit = {},
    content: @Composable () -> Unit,
) {
    val parentSettings = LocalAppGlassSettings.current
    // The local flag can only narrow the parent's setting: a nested host can turn glass off but
    // never back on.
    val settings = parentSettings.copy(enabled = parentSettings.enabled && enabled)
    val liquidGlassSupported = settings.anyEnabled && isLiquidGlassSupported()
    // A layer backdrop is remembered only when liquid glass is supported and at least one setting
    // is on; otherwise it stays null.
    val backdrop = settings.takeIf { liquidGlassSupported }?.let { rememberLayerBackdrop() }
    val colors = MaterialTheme.colorScheme
    Box(Modifier.fillMaxSize().drawBehind { drawRect(colors.background) }) {
        // Only the background slot is recorded into the layer, so glass surfaces in content sample
        // the background and not each other.
        Box(
            Modifier
                .fillMaxSize()
                .then(backdrop?.let { Modifier.layerBackdrop(it) } ?: Modifier),
        ) { background() }
        CompositionLocalProvider(
            LocalAppGlassSettings provides settings,
            LocalAppGlassBackdrop provides backdrop,
            LocalAppGlassQuality provides quality,
        ) { content() }
    }
}
