/*
 * Draws the card table screen in Compose: an animated backdrop, card faces and backs, an empty
 * slot outline, the player's fanned hand, opponent seats and a card that flies between two points.
 * HandFan reports each card's centre in root pixel coordinates through onCardPlaced, and
 * FlyingCard takes its from and to points in root pixels, so centres reported by the fan can feed
 * a flight directly. The backdrop's scatter comes from one list built once when the file loads,
 * and the colour pulse comes from a single repeating transition shared by its layers. Card boxes
 * are 1.5 times their width tall, except detailed faces at 1.62.
 */
package ir.braranix.app.features.game.presentation.screen.explodingkittens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.braranix.app.coreui.component.toPersianDigits
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.shared.engine.games.explodingkittens.EkCard
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

/**
 * Shared palette: CardBack ends the card-back gradient, CardPaper fills card faces and draws the
 * back's outer border, and CardInk colours face text.
 */
val CardBack = Color(0xFF3A1F6B)
val CardPaper = Color(0xFFFDFBF4)
val CardInk = Color(0xFF2A2A33)

// Fixed-seed LCG so the backdrop scatter is identical on every launch.
private val specks: List<Speck> = run {
    // Each call to next() advances the seed, so the five calls per speck must stay in the same
    // order. Reordering the constructor arguments would change the scatter.
    var seed = 20260101L
    fun next(): Float {
        seed = (seed * 1103515245L + 12345L) and 0x7fffffffL
        // The modulo keeps values in 0 to 0.9999, so positions stay inside the canvas.
        return (seed % 10000L) / 10000f
    }
    // Produces 34 specks, each built from five draws: two in the unit range, one from 0.6 to 1.6,
    // an angle from 0 to 360 degrees, and one from 0.1 to 0.32.
    List(34) { i ->
        Speck(
            next(),
            next(),
            0.6f + next(),
            when {
                // The % 5 test is checked first, so index 0 is a paw. Indices 0, 5 … 30 give 7
                // paws, and 7, 14, 21 and 28 give 4 sparkles. The other 23 specks are dots.
                i % 5 == 0 -> 1
                i % 7 == 0 -> 2
                else -> 0
            },
            next() * 360f,
            next() * 0.22f + 0.1f,
        )
    }
}

@Composable
fun EkBackdrop(danger: Float, myTurn: Boolean, modifier: Modifier = Modifier) {
    // Runs from 0 to 1 in 1800 ms and then back, so one full glow cycle takes 3.6 s. The pulse
    // drives the sparkles, the turn glow and the danger vignette together.
    val pulse by rememberInfiniteTransition(label = "ek-pulse").animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(1800, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "pulse",
    )
    // Layers are painted back to front: gradient, lamp glow, specks, table, turn glow, danger
    // vignette. Specks in the middle are therefore hidden under the table.
    Canvas(modifier = modifier.fillMaxSize()) {
        val w = size.width
        val h = size.height
        drawRect(
            Brush.verticalGradient(
                listOf(Color(0xFF1D1245), Color(0xFF2B1457), Color(0xFF0C0722)),
            ),
        )
        val lampCenter = Offset(w / 2f, h * 0.52f)
        drawCircle(
            Brush.radialGradient(
                listOf(Color(0x55FF8A3D), Color(0x00FF8A3D)),
                center = lampCenter,
                radius = w * 0.55f,
            ),
            radius = w * 0.55f,
            center = lampCenter,
        )
        specks.forEach { s ->
            val c = Offset(s.x * w, s.y * h)
            // Sizes scale with the canvas's shorter side. On a 400×800 canvas, unit is 4 px, so a
            // paw with size 1 has a radius of 24 px.
            val unit = size.minDimension / 100f
            when (s.kind) {
                1 -> paw(c, unit * 6f * s.size, s.angle, Color.White.copy(alpha = 0.08f + s.alpha * 0.14f))
                // Alpha tops out near 0.32 + 0.15 at the pulse peak.
                2 -> sparkle(c, unit * 1.1f * s.size, Color(0xFFFFD98A).copy(alpha = s.alpha + pulse * 0.15f))
                else -> drawCircle(
                    Color.White.copy(alpha = s.alpha * 0.7f),
                    radius = unit * 0.45f * s.size,
                    center = c,
                )
            }
        }
        table(w, h)
        if (myTurn) {
            drawRect(
                Brush.verticalGradient(
                    0.62f to Color.Transparent,
                    1f to AppColors.accent.copy(alpha = 0.1f + pulse * 0.1f),
                ),
            )
        }
        if (danger > 0.01f) {
            // Alpha grows with danger and breathes with the pulse. At danger 1 it swings between
            // 0.325 and 0.5, so the 0.6 cap is only reached once danger passes 1.25 at the pulse
            // peak.
            val danger2 = (0.10f + danger * 0.4f) * (0.65f + 0.35f * pulse)
            drawRect(
                Brush.radialGradient(
                    0.45f to Color.Transparent,
                    1f to Color(0xFFFF2D55).copy(alpha = danger2.coerceAtMost(0.6f)),
                    center = Offset(w / 2f, h / 2f),
                    radius = max(w, h) * 0.72f,
                ),
            )
        }
    }
}

/**
 * Draws an oval table centred horizontally and pushed 2% of the height below centre. For a
 * 1000×2000 canvas the table is 660×800 with its top-left corner at (170, 640).
 */
private fun DrawScope.table(w: Float, h: Float) {
    val tableW = w * 0.66f
    val tableH = h * 0.40f
    val tilt = h * 0.02f
    val topLeft = Offset((w - tableW) / 2f, (h * 0.5f) - tableH / 2f + tilt)
    // The drop shadow is the same oval shifted down by 6% of the table height and drawn first, so
    // only its lower edge shows.
    drawOval(Color(0x66000000), topLeft = topLeft + Offset(0f, tableH * 0.06f), size = Size(tableW, tableH))
    drawOval(
        Brush.verticalGradient(listOf(Color(0xFFFFC857), Color(0xFFB9771E)), startY = topLeft.y, endY = topLeft.y + tableH),
        topLeft = topLeft,
        size = Size(tableW, tableH),
    )
    // The felt is inset by 5% of the table height on every side, leaving the gold gradient visible
    // as a rim.
    val rim = tableH * 0.05f
    drawOval(
        Brush.radialGradient(
            listOf(Color(0xFF5A3BA8), Color(0xFF2E1B6B), Color(0xFF1E1150)),
            center = Offset(w / 2f, topLeft.y + tableH / 2f),
            radius = tableW * 0.50f,
        ),
        topLeft = topLeft + Offset(rim, rim),
        size = Size(tableW - rim * 2f, tableH - rim * 2f),
    )
    val inset = tableH * 0.12f
    // The dashed ring is inset by 12%, and its 2 px stroke and dash lengths do not scale with the
    // canvas.
    drawOval(
        Color(0x55FFD98A),
        topLeft = topLeft + Offset(inset, inset),
        size = Size(tableW - inset * 2f, tableH - inset * 2f),
        style = Stroke(
            width = 2f,
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(14f, 12f), 0f),
        ),
    )
}

private fun DrawScope.paw(center: Offset, r: Float, angle: Float, color: Color) {
    // Everything is rotated about the centre. The palm spans from 0.2r above centre to 1.3r below
    // it, and the four toes sit above it with their negative y offsets.
    rotate(angle, pivot = center) {
        drawOval(color, topLeft = center + Offset(-r * 0.9f, -r * 0.2f), size = Size(r * 1.8f, r * 1.5f))
        listOf(Offset(-1.15f, -0.95f), Offset(-0.4f, -1.5f), Offset(0.4f, -1.5f), Offset(1.15f, -0.95f)).forEach {
            drawOval(
                color,
                topLeft = center + Offset(it.x * r - r * 0.28f, it.y * r - r * 0.36f),
                size = Size(r * 0.56f, r * 0.72f),
            )
        }
    }
}

private fun DrawScope.sparkle(center: Offset, r: Float, color: Color) {
    // Draws rays at 0°, 90°, 180° and 270°, each 2.6r long and 0.35r thick, then covers the
    // crossing with a dot.
    repeat(4) {
        val a = it * (PI / 2)
        val end = center + Offset((cos(a) * r * 2.6f).toFloat(), (sin(a) * r * 2.6f).toFloat())
        drawLine(color, center, end, strokeWidth = r * 0.35f)
    }
    drawCircle(color, radius = r * 0.7f, center = center)
}

@Composable
fun CardFace(
    card: String,
    width: Dp = 64.dp,
    modifier: Modifier = Modifier,
    dimmed: Boolean = false,
    detailed: Boolean = false,
    onClick: (() -> Unit)? = null,
    onLongPress: (() -> Unit)? = null,
) {
    // Only title, emoji, hint and colorArgb are read from the style.
    val style = ekCardStyle(card)
    val accent = Color(style.colorArgb)
    val height = width * if (detailed) 1.62f else 1.5f
    val shape = RoundedCornerShape(width * 0.11f)
    // The border is 4% of the width, but never thinner than 2 dp. At the default 64 dp width that
    // gives 2.56 dp.
    val ring = (width * 0.04f).coerceAtLeast(2.dp)
    Column(
        modifier = modifier
            .width(width)
            .height(height)
            .shadow(4.dp, shape)
            .clip(shape)
            .drawWithContent {
                // drawWithContent wraps the modifiers after it. The veil is drawn over the
                // background, border and children, so the whole card darkens when it is dimmed.
                drawContent()
                if (dimmed) drawRect(Color(0x8C140A30))
            }
            .background(CardPaper)
            .border(ring, accent, shape)
            .then(
                if (onClick != null || onLongPress != null) {
                    // Keyed on both callbacks, so the gesture detector restarts when either
                    // changes. Cards with neither callback get no pointer handling at all.
                    Modifier.pointerInput(onClick, onLongPress) {
                        detectTapGestures(onTap = { onClick?.invoke() }, onLongPress = { onLongPress?.invoke() })
                    }
                } else {
                    Modifier
                },
            )
            .padding(ring + width * 0.03f),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Font size follows width.value. At 64 dp a title longer than 9 characters gets about 7.6
        // sp instead of 9.3 sp, and detailed cards shrink that by a further 15%.
        Text(
            text = style.title,
            color = CardInk,
            fontSize = ((if (style.title.length > 9) 0.118f else 0.145f) * width.value * (if (detailed) 0.85f else 1f)).sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(width * 0.03f))
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .clip(RoundedCornerShape(width * 0.08f))
                .background(
                    Brush.radialGradient(
                        listOf(lerp(accent, Color.White, 0.85f), lerp(accent, Color.White, 0.45f)),
                    ),
                ),
            contentAlignment = Alignment.Center,
        ) {
            // Draws 14 white wedges, each spanning half of its 2π/14 slot, which makes a sunburst.
            // reach is the longer side, so the wedge tips pass the box edges and are cut by the
            // clip.
            Canvas(modifier = Modifier.fillMaxSize()) {
                val c = Offset(size.width / 2f, size.height * 0.52f)
                val reach = max(size.width, size.height)
                val segments = 14
                for (i in 0 until segments) {
                    val from = (i * 2 * PI / segments)
                    val to = (((i + 0.5) * 2 * PI) / segments)
                    val wedge = Path().apply {
                        moveTo(c.x, c.y)
                        lineTo(c.x + (cos(from) * reach).toFloat(), c.y + (sin(from) * reach).toFloat())
                        lineTo(c.x + (cos(to) * reach).toFloat(), c.y + (sin(to) * reach).toFloat())
                        close()
                    }
                    drawPath(wedge, Color.White.copy(alpha = 0.22f))
                }
                // A flat translucent ellipse at 80% of the height sits under the emoji as a
                // shadow.
                drawOval(
                    Color(0x26000000),
                    topLeft = Offset(size.width * 0.22f, size.height * 0.80f),
                    size = Size(size.width * 0.56f, size.height * 0.07f),
                )
            }
            Text(text = style.emoji, fontSize = (width.value * if (detailed) 0.40f else 0.44f).sp)
        }
        Spacer(Modifier.height(width * 0.025f))
        if (detailed) {
            Text(
                text = style.hint,
                color = CardInk,
                fontSize = (width.value * 0.065f).sp,
                textAlign = TextAlign.Center,
                lineHeight = (width.value * 0.09f).sp,
                maxLines = 4,
                modifier = Modifier.fillMaxWidth(),
            )
        } else {
            Text(
                text = ekCardKind(card),
                color = accent,
                fontSize = (width.value * 0.09f).sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
        }
    }
}

/**
 * Order matters: the cat check runs first, then the two exact names, and every other card falls
 * through to the last label.
 */
private fun ekCardKind(card: String): String = when {
    EkCard.isCat(card) -> "گربه"
    card == "defuse" -> "دفاع"
    card == "nope" -> "واکنش"
    else -> "اکشن"
}

@Composable
fun CardBackFace(width: Dp = 64.dp, modifier: Modifier = Modifier) {
    val shape = RoundedCornerShape(width * 0.11f)
    // The padding between the two borders leaves a strip of gradient, so the accent line forms an
    // inner frame inset by 7% of the width.
    Box(
        modifier = modifier
            .width(width)
            .height(width * 1.5f)
            .shadow(4.dp, shape)
            .clip(shape)
            .background(Brush.linearGradient(listOf(Color(0xFF5B2FA3), CardBack)))
            .border(width * 0.04f, CardPaper, shape)
            .padding(width * 0.07f)
            .border(1.5.dp, AppColors.accent, RoundedCornerShape(width * 0.07f)),
        contentAlignment = Alignment.Center,
    ) {
        Box(
            modifier = Modifier
                .size(width * 0.62f)
                .clip(CircleShape)
                .background(Color(0x33FFD98A)),
            contentAlignment = Alignment.Center,
        ) {
            Text(text = "😼", fontSize = (width.value * 0.38f).sp)
        }
    }
}

@Composable
fun EmptySlot(width: Dp = 64.dp) {
    val shape = RoundedCornerShape(width * 0.11f)
    // It has the same footprint as a card, but only a faint outline, so it keeps the layout steady
    // where a card is absent.
    Box(
        modifier = Modifier
            .width(width)
            .height(width * 1.5f)
            .border(1.5.dp, Color(0x55FFD98A), shape),
    )
}

@Composable
fun HandFan(
    cards: List<String>,
    cardWidth: Dp,
    isDimmed: (String) -> Boolean,
    onTap: (String) -> Unit,
    onLongPress: (String) -> Unit,
    modifier: Modifier = Modifier,
    onCardPlaced: (String, Offset) -> Unit = { _, _ -> },
) {
    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .height(cardWidth * 1.5f + 16.dp),
        contentAlignment = Alignment.BottomCenter,
    ) {
        val n = cards.size
        val maxOverlap = cardWidth + 6.dp
        // Spacing is the smaller of a full card width plus 6 dp and whatever fits the space. With
        // a 360 dp width and 64 dp cards, 5 cards get 70 dp steps, while 10 cards get about 32.9
        // dp and overlap.
        val step = if (n <= 1) 0.dp else minOf(maxOverlap, (maxWidth - cardWidth) / (n - 1).toFloat())
        // The inner box is exactly as wide as the spread, so the BottomCenter alignment centres
        // the fan.
        Box(
            modifier = Modifier
                .width(cardWidth + step * (n - 1).coerceAtLeast(0).toFloat())
                .fillMaxHeight(),
            contentAlignment = Alignment.TopStart,
        ) {
            // t runs from −1 at the left card to 1 at the right. For 5 cards it is −1, −0.5, 0,
            // 0.5, 1, which gives y offsets of −4, −10, −12, −10, −4 dp for undimmed cards and
            // tilts of −5° to 5°.
            cards.forEachIndexed { i, card ->
                val t = if (n <= 1) 0f else (i / (n - 1f)) * 2f - 1f
                // Undimmed cards are lifted 12 dp higher, so the cards that can be played stand
                // out.
                val isDim = isDimmed(card)
                CardFace(
                    card = card,
                    width = cardWidth,
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .offset(x = step * i, y = (-(if (isDim) 0 else 12) + t * t * 8f).dp)
                        .onGloballyPositioned { coords ->
                            val pos = coords.positionInRoot()
                            // The callback sits before graphicsLayer, so the reported position
                            // does not include the card's rotation.
                            val center = Offset(
                                coords.size.width / 2f,
                                coords.size.height / 2f,
                            )
                            // Reports the card centre in root coordinates, after its slot offset
                            // and lift, keyed by the card string. Equal strings report under the
                            // same key.
                            onCardPlaced(card, pos + center)
                        }
                        .graphicsLayer { rotationZ = 5f * t },
                    dimmed = isDim,
                    onClick = { onTap(card) },
                    onLongPress = { onLongPress(card) },
                )
            }
        }
    }
}

@Composable
fun OpponentSeat(
    name: String,
    count: Int,
    alive: Boolean,
    isCurrent: Boolean,
    color: Color,
    modifier: Modifier = Modifier,
    cardWidth: Dp = 30.dp,
    cardsModifier: Modifier = Modifier,
    turns: Int = 1,
) {
    Column(
        modifier = modifier.alpha(if (alive) 1f else 0.5f),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        // At most 8 backs are drawn, each offset by a third of a card. The real count still
        // appears in the label below.
        val shown = count.coerceAtMost(8)
        val overlap = cardWidth / 3
        Box(
            modifier = cardsModifier
                .width(overlap * (shown - 1).coerceAtLeast(0).toFloat() + cardWidth)
                .height(cardWidth * 1.5f + 6.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // An eliminated seat shows an explosion instead of backs, and the whole column fades
            // to half alpha.
            if (!alive) {
                Text(text = "💥", fontSize = 30.sp, modifier = Modifier.align(Alignment.Center))
            } else {
                repeat(shown) { i ->
                    val t = if (shown <= 1) 0f else (i / (shown - 1f)) * 2f - 1f
                    CardBackFace(
                        width = cardWidth,
                        modifier = Modifier
                            .align(Alignment.TopStart)
                            .offset(x = overlap * i, y = (t * t * 4f).dp)
                            .graphicsLayer { rotationZ = 9f * t },
                    )
                }
            }
        }
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(12.dp))
                .background(if (isCurrent) AppColors.accent else Color(0x33FFFFFF))
                .padding(horizontal = 9.dp, vertical = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(5.dp),
        ) {
            Box(modifier = Modifier.size(7.dp).clip(CircleShape).background(color))
            Text(
                text = name,
                color = if (isCurrent) AppColors.background else AppColors.text,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
            // The turn badge appears only for live players who owe more than one turn. Its text is
            // passed through toPersianDigits, unlike the count label.
            if (alive && turns > 1) {
                Text(
                    text = "⚔️ $turns نوبت".toPersianDigits(),
                    color = if (isCurrent) AppColors.background else AppColors.accent,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            if (alive) {
                Text(
                    text = "×$count",
                    color = if (isCurrent) AppColors.background else AppColors.textSecondary,
                    fontSize = 11.sp,
                )
            }
        }
    }
}

@Composable
fun FlyingCard(
    flight: EkFlight,
    from: Offset,
    to: Offset,
    width: Dp,
    fromScale: Float,
    toScale: Float,
    delayMs: Long,
    onDone: () -> Unit,
) {
    // Progress is remembered and the effect is keyed on Unit, so the flight plays once per entry
    // into composition. Later changes to from, to or delayMs do not restart it.
    val progress = remember { Animatable(0f) }
    LaunchedEffect(Unit) {
        // The animation waits delayMs, then runs for 520 ms. onDone is called only after it
        // finishes.
        progress.animateTo(1f, tween(520, delayMs.toInt(), FastOutSlowInEasing))
        onDone()
    }
    // Nothing is drawn while progress is still 0, so the card stays hidden during the delay.
    if (progress.value <= 0f) return
    val density = LocalDensity.current
    val halfWidth = with(density) { width.toPx() } / 2f
    // The half height assumes the 1.5 ratio used by non-detailed faces and by backs.
    val halfHeight = halfWidth * 1.5f
    val p = progress.value
    // The arc lifts the card by up to 26 dp at the midpoint of the flight.
    val arc = sin(PI.toFloat() * p) * with(density) { 26.dp.toPx() }
    // The layout is forced to left-to-right so that the x offset is measured from the left edge,
    // matching root pixel coordinates. The offsets are relative to this full-size box, so they
    // line up with the root only when the box starts at the root origin.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            Box(
                modifier = Modifier
                    .offset {
                        // Interpolates linearly from from to to, minus half the card size so the
                        // card's centre follows the path, then raises it by the arc.
                        IntOffset(
                            (from.x + (to.x - from.x) * p - halfWidth).toInt(),
                            (from.y + (to.y - from.y) * p - halfHeight - arc).toInt(),
                        )
                    }
                    .graphicsLayer {
                        // Scale moves from fromScale to toScale, and a pulse of up to 12% peaks at
                        // the midpoint.
                        val s = fromScale + (toScale - fromScale) * p
                        val pulse = 1f + 0.12f * sin(PI.toFloat() * p)
                        scaleX = s * pulse
                        scaleY = s * pulse
                        // The tilt follows the horizontal travel, clamped to ±300 px. A 150 px
                        // move to the right tilts the card 6° at the midpoint, and the tilt
                        // returns to 0 at both ends.
                        rotationZ = (to.x - from.x).coerceIn(-300f, 300f) / 300f * 12f * sin(PI.toFloat() * p)
                        // The card fades out over the last 4% of the flight: at p = 0.98 its alpha
                        // is 0.5.
                        alpha = if (p > 0.96f) (1f - p) / 0.04f else 1f
                    },
                contentAlignment = Alignment.TopStart,
            ) {
                // Right-to-left is restored for the card's own content.
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    // A null card flies face down.
                    if (flight.card != null) {
                        CardFace(card = flight.card, width = width)
                    } else {
                        CardBackFace(width = width)
                    }
                }
            }
        }
    }
}
