/*
 * Builds the shared visual pieces of the game screen: a frosted panel modifier, the playfield
 * backdrop, a pulsing die button, treasure images and cards, step-count pills and an exit-gate
 * marker. Gradients used more than once are file-level values, created once and reused on every
 * recomposition. TreasureCardFace wraps TreasureImage, and the card and the die button both draw
 * with the same gold gradient. Each composable takes a caller modifier and applies its own size
 * and drawing after it.
 */
package ir.braranix.app.features.game.presentation.screen.razjangal

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Casino
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ir.braranix.app.coreui.generated.resources.Res
import ir.braranix.app.coreui.generated.resources.treasure_01
import ir.braranix.app.coreui.generated.resources.treasure_02
import ir.braranix.app.coreui.generated.resources.treasure_03
import ir.braranix.app.coreui.generated.resources.treasure_04
import ir.braranix.app.coreui.generated.resources.treasure_05
import ir.braranix.app.coreui.generated.resources.treasure_06
import ir.braranix.app.coreui.generated.resources.treasure_07
import ir.braranix.app.coreui.generated.resources.treasure_08
import ir.braranix.app.coreui.generated.resources.treasure_09
import ir.braranix.app.coreui.generated.resources.treasure_10
import ir.braranix.app.coreui.generated.resources.treasure_11
import ir.braranix.app.coreui.generated.resources.treasure_12
import ir.braranix.app.coreui.generated.resources.treasure_13
import ir.braranix.app.coreui.theme.AppColors

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource

/**
 * Fill used by every glassPanel call; both stops share the same alpha, so the card is uniformly
 * translucent over the backdrop.
 */
private val GlassFill = Brush.verticalGradient(
    listOf(Color(0xE61B2560), Color(0xE60E1438)),
)
/**
 * The top stop is more opaque white than the bottom, so the one-pixel edge looks lit from above
 * and fades toward the bottom.
 */
private val GlassBorder = Brush.verticalGradient(
    listOf(Color(0x66FFFFFF), Color(0x14FFFFFF)),
)

/** A frosted "glass" panel: translucent fill + a bright top-to-transparent
 * border, giving a raised, luminous card look. */
internal fun Modifier.glassPanel(shape: Shape = RoundedCornerShape(18.dp)): Modifier {
    // The shadow comes before clip, because a shadow drawn after clipping would be cut away; the
    // background comes after clip so the fill follows the shape, and the border is drawn last,
    // over the fill.
    return this
        .shadow(10.dp, shape, clip = false, ambientColor = Color.Black, spotColor = Color.Black)
        .clip(shape)
        .background(GlassFill)
        .border(BorderStroke(1.dp, GlassBorder), shape)
}

/**
 * Shared by the die button face and the treasure card border.
 */
private val GoldBrush = Brush.verticalGradient(listOf(Color(0xFFFFD98A), Color(0xFFFFB547)))

/** The vertical background gradient behind the playfield. */
internal val GameBackdrop: Brush = Brush.verticalGradient(
    listOf(
        AppColors.backgroundGradientTop,
        AppColors.backgroundGradientBottom,
    ),
)

/**
 * The round die button, with a pulsing accent halo behind it to invite a tap.
 */
@Composable
internal fun RollButton(onClick: () -> Unit, contentDescription: String, modifier: Modifier = Modifier) {
    // The transition keeps running for as long as RollButton stays in composition, so the halo
    // pulses without any caller state.
    val transition = rememberInfiniteTransition(label = "rollHalo")
    // Goes from 0 to 1 over 1100 ms and then jumps back to 0 because of Restart.
    val halo by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(1100, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "halo",
    )
    // The outer box is 104dp so the halo has room to grow: 76dp × 1.35 = 102.6dp, which still
    // fits.
    Box(modifier.size(104.dp), contentAlignment = Alignment.Center) {
        // At halo 0 the disc is full size at alpha 0.5; at halo 1 it is 1.35× larger at alpha 0.
        // It has faded out completely by the time Restart snaps it back, so the jump can't be
        // seen.
        Box(
            Modifier.size(76.dp)
                .scale(1f + halo * 0.35f)
                .alpha((1f - halo) * 0.5f)
                .background(AppColors.accent, CircleShape),
        )
        // clickable comes after clip, so both taps and the press indication are limited to the
        // circle rather than the square bounds.
        Box(
            Modifier.size(76.dp)
                .shadow(14.dp, CircleShape, ambientColor = AppColors.accent, spotColor = AppColors.accent)
                .clip(CircleShape)
                .background(GoldBrush)
                .border(2.dp, Color.White.copy(alpha = 0.7f), CircleShape)
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Icons.Default.Casino,
                contentDescription = contentDescription,
                modifier = Modifier.size(40.dp),
                tint = Color(0xFF0E1438),
            )
        }
    }
}

/** The 13 treasure images, in treasure number order. */
private val TreasureImages: List<DrawableResource> = listOf(
    Res.drawable.treasure_01, Res.drawable.treasure_02, Res.drawable.treasure_03,
    Res.drawable.treasure_04, Res.drawable.treasure_05, Res.drawable.treasure_06,
    Res.drawable.treasure_07, Res.drawable.treasure_08, Res.drawable.treasure_09,
    Res.drawable.treasure_10, Res.drawable.treasure_11, Res.drawable.treasure_12,
    Res.drawable.treasure_13,
)

/**
 * The image for a treasure. The number after the `treasure-` prefix of [treasureId]
 * picks the image; unparsable ids fall back to the first one and out-of-range
 * numbers are clamped.
 */
@Composable
internal fun TreasureImage(treasureId: String, size: Dp, modifier: Modifier = Modifier) {
    // "treasure-07" gives 7. Any id whose remainder isn't an integer, such as "treasure-x", or an
    // id without the prefix, such as "gold", gives null and falls back to 1.
    val number = treasureId.removePrefix("treasure-").toIntOrNull() ?: 1
    // The number is clamped to 1..13 and then shifted to a zero-based index: 20 becomes 13, which
    // is index 12, and 0 or -3 become 1, which is index 0. No id can go past the list bounds.
    Image(
        painter = painterResource(TreasureImages[number.coerceIn(1, TreasureImages.size) - 1]),
        contentDescription = "گنج",
        modifier = modifier.size(size),
    )
}

/**
 * A treasure card: the treasure image framed in a gold-bordered rounded card.
 */
@Composable
internal fun TreasureCardFace(treasureId: String, size: Dp, modifier: Modifier = Modifier) {
    // The same shape drives the shadow, clip and border, so all three share one outline.
    val shape = RoundedCornerShape(10.dp)
    Box(
        modifier
            .size(size)
            .shadow(8.dp, shape)
            .clip(shape)
            .background(
                Brush.verticalGradient(listOf(Color(0xFF2B1B4D), Color(0xFF14102B))),
            )
            .border(2.dp, GoldBrush, shape)
            .padding(4.dp),
        contentAlignment = Alignment.Center,
    ) {
        // 8dp makes up for the 4dp padding on each side. A 64dp card holds a 56dp image, which
        // fills the padded area exactly.
        TreasureImage(treasureId, size - 8.dp)
    }
}

/** A small colored pill with the step count. */
@Composable
internal fun StepPill(steps: Int, color: Color, modifier: Modifier = Modifier) {
    // The pill has a fixed 26dp size whatever the number, and its shadow is tinted with the given
    // color so it glows in that color.
    Box(
        modifier
            .size(26.dp)
            .shadow(6.dp, CircleShape, ambientColor = color, spotColor = color)
            .background(
                Brush.radialGradient(
                    listOf(color.copy(alpha = 0.95f), color.copy(alpha = 0.75f)),
                ),
                CircleShape,
            )
            .border(1.5.dp, Color.White, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = "$steps",
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.ExtraBold,
        )
    }
}

/**
 * The exit-gate destination marker: a small white disc with the accent flag glyph,
 * sized to read over a map tile without covering it.
 */
@Composable
internal fun GateMarkerFace(size: Dp, modifier: Modifier = Modifier) {
    // The caller sets the size so the marker can be scaled to the tile it sits on.
    Box(
        modifier
            .size(size)
            .shadow(8.dp, CircleShape, ambientColor = AppColors.accent, spotColor = AppColors.accent)
            .background(Color.White, CircleShape)
            .border(2.dp, AppColors.accent, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // The glyph scales with the disc: a 40dp marker gets a 24.8dp flag, which leaves a white
        // ring inside the 2dp accent border.
        Icon(
            Icons.Default.Flag,
            contentDescription = "اینجا نتیجه را اعلام کن",
            modifier = Modifier.size(size * 0.62f),
            tint = AppColors.accent,
        )
    }
}
