package ir.braranix.app.features.game.presentation.screen.bowling

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.braranix.app.coreui.component.AppIconPillButton
import ir.braranix.app.coreui.component.toPersianDigits
import ir.braranix.app.coreui.generated.resources.Res
import ir.braranix.app.coreui.generated.resources.fi_rr_cross_small
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.shared.engine.games.bowling.BowlingScoring

val PlayerColors = listOf(
    Color(0xFFFF9800), // Player 1 – orange
    Color(0xFF42A5F5), // Player 2 – blue
)

// The classic bowling-scoreboard palette.
private val HeaderYellow = Color(0xFFF4B400)
private val HeaderBlue = Color(0xFF1565F5)
private val CardCream = Color(0xFFFFF8E1)
private val CardTotal = Color(0xFFFFFDF2)
private val CardInk = Color(0xFF2B2B2B)
/**
 * The header spacer and each player's name cell share this width, so changing it moves both
 * together.
 */
private val NAME_COL = 44.dp

@Composable
fun BoxScope.ScoreOverlay(flash: ScoreFlash?, vm: BowlingController) {
    // Keep the card mounted across the fade-out so the exit animation has
    // something to render; only swap it when a NEW flash arrives.
    val shown = remember { androidx.compose.runtime.mutableStateOf<ScoreFlash?>(null) }
    // Assigning during composition keeps the last non-null flash after `flash` turns null, so the
    // fade-out still draws the old card instead of an empty box.
    if (flash != null) shown.value = flash

    androidx.compose.animation.AnimatedVisibility(
        visible = flash != null,
        modifier = Modifier.align(Alignment.Center),
        enter = androidx.compose.animation.fadeIn(
            androidx.compose.animation.core.tween(180),
        ) + androidx.compose.animation.slideInVertically(
            animationSpec = androidx.compose.animation.core.tween(220),
            initialOffsetY = { it / 6 },
        ),
        exit = androidx.compose.animation.fadeOut(androidx.compose.animation.core.tween(260)),
    ) {
        // `shown` is null only before any flash has arrived, and then there is nothing to draw.
        val fl = shown.value ?: return@AnimatedVisibility
        // Kinds other than strike, spare and gutter show the pin count, or a no-pins message when
        // it is 0.
        val label = when (fl.kind) {
            "strike" -> "استرایک! 🎳"
            "spare" -> "اسپر!"
            "gutter" -> "ناودان 😅"
            else -> if (fl.pins == 0) "هیچ پینی نیفتاد"
            else (fl.pins.toString() + " پین").toPersianDigits()
        }
        // Result text on top, the score card below.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xE60A0A14))
                .padding(top = 12.dp, bottom = 14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // With `rel` 0 the label stands alone; any other `rel` puts `vm.nameOfRel(1)` in front
            // of it.
            Text(
                text = (if (fl.rel == 0) "" else vm.nameOfRel(1) + ": ") + label,
                color = Color.White,
                fontSize = 24.sp,
                fontWeight = FontWeight.ExtraBold,
            )
            ScoreCard(fl, vm)
        }
    }
}

/** The bowling card: yellow frame header, then one row per player with their
 *  name and 10 frames with cumulative totals. */
@Composable
private fun ScoreCard(flash: ScoreFlash, vm: BowlingController) {
    Column(
        modifier = Modifier
            .padding(horizontal = 8.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(6.dp))
            .background(CardCream),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Header row – the current frame's column lights up blue.
        Row(
            modifier = Modifier.fillMaxWidth().height(22.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
        ) {
            // This spacer matches the name column's width, so the frame numbers line up over the
            // player rows.
            Box(modifier = Modifier.width(NAME_COL))
            for (col in 0 until 10) {
                // `flash.frame` is 0-based here. A value outside 0..9 lights no column.
                val active = col == flash.frame
                Box(
                    modifier = Modifier
                        .weight(if (col == 9) 1.5f else 1f)
                        .fillMaxHeight()
                        .background(if (active) HeaderBlue else HeaderYellow)
                        .border(0.5.dp, Color(0x33000000)),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = (col + 1).toString().toPersianDigits(),
                        color = if (active) Color.White else CardInk,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.ExtraBold,
                    )
                }
            }
        }
        // Both players' rows, each with their own name + running total.
        for (rec in 0 until 2) {
            // Rows are indexed by `rec` 0 and 1, so `flash.rolls` needs at least two entries and
            // `PlayerColors` needs two colours.
            val rolls = flash.rolls[rec]
            // `symbols` and `totals` are read by frame index 0..9, so each must hold ten entries.
            // Only the roll cells inside a frame may be missing.
            val symbols = BowlingScoring.symbols(rolls)
            val totals = BowlingScoring.frameScores(rolls)
            Row(
                modifier = Modifier.fillMaxWidth().height(46.dp),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start,
            ) {
                Box(
                    modifier = Modifier
                        .width(NAME_COL)
                        .fillMaxHeight()
                        .background(PlayerColors[rec])
                        .padding(horizontal = 4.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = vm.nameOfRel(rec),
                        color = Color.White,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                    )
                }
                for (col in 0 until 10) {
                    val tenth = col == 9
                    val cellsPerFrame = if (tenth) 3 else 2
                    Column(
                        modifier = Modifier
                            .weight(if (tenth) 1.5f else 1f)
                            .fillMaxHeight()
                            .border(0.5.dp, Color(0x55000000)),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth().weight(1f),
                            verticalAlignment = Alignment.Top,
                            horizontalArrangement = Arrangement.Start,
                        ) {
                            for (i in 0 until cellsPerFrame) {
                                // A roll not yet thrown shows as an empty cell.
                                val s = symbols[col].getOrNull(i) ?: ""
                                // For frames 1–9, `cellsPerFrame - 1` is 1, so both tests pick the
                                // second cell, which is shaded. The tenth frame is never shaded.
                                // For example, frame 3 shades cell 1 of 0..1, and frame 10 leaves
                                // cells 0..2 plain.
                                val vCenter = (i == cellsPerFrame - 1 && !tenth) ||
                                    (i == 1 && !tenth)
                                Box(
                                    modifier = Modifier
                                        .weight(1f)
                                        .fillMaxHeight()
                                        .background(
                                            if (vCenter) Color(0xFFEFE6C4) else Color.Transparent
                                        )
                                        .border(0.25.dp, Color(0x33000000)),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    // Strikes (`X`) and spares (`/`) are drawn in red; every other
                                    // symbol uses the ink colour.
                                    Text(
                                        text = s.toPersianDigits(),
                                        color = if (s == "X" || s == "/") Color(0xFFC62828)
                                            else CardInk,
                                        fontSize = 11.sp,
                                        fontWeight = FontWeight.ExtraBold,
                                        maxLines = 1,
                                    )
                                }
                            }
                        }
                        // Cumulative score row, empty where there is no total.
                        Box(
                            modifier = Modifier.fillMaxWidth().weight(1f).background(CardTotal),
                            contentAlignment = Alignment.Center,
                        ) {
                            // A null total shows as an empty cell rather than 0, for example while
                            // a strike or spare is still waiting for its bonus rolls.
                            val score = totals[col]
                            Text(
                                text = score?.let { it.toString().toPersianDigits() } ?: "",
                                color = CardInk,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.ExtraBold,
                                maxLines = 1,
                            )
                        }
                    }
                }
            }
        }
    }
}

/** Full-screen cover while connecting; offers a back button once connecting failed. */
@Composable
fun ConnectingCover(failed: Boolean, onBack: () -> Unit) {
    Box(
        Modifier.fillMaxSize().background(Color(0xCC0E1438)),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = if (failed) "اتصال به بازی برقرار نشد" else "در حال اتصال به بازی…",
                color = AppColors.text,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
            // The back button appears only after connecting has failed; while connecting is still
            // under way the cover offers no way out.
            if (failed) {
                AppIconPillButton(icon = Res.drawable.fi_rr_cross_small, onClick = onBack)
            }
        }
    }
}
