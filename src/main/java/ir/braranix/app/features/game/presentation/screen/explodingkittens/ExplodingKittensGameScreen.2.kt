package ir.braranix.app.features.game.presentation.screen.explodingkittens

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties

import ir.braranix.app.coreui.component.AppCard
import ir.braranix.app.coreui.overlay.dialog.AppDialogWindow
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.features.game.presentation.screen.razjangal.gameBackdrop
import ir.braranix.app.shared.engine.games.explodingkittens.EkCard

import kotlin.random.Random

// One colour per seat.
private val SeatColors = listOf(
    Color(0xFF3E7BD8), // blue
    Color(0xFFD64545), // red
    Color(0xFF2E9E6B), // green
    Color(0xFFB8862B), // amber
    Color(0xFF9A55C9), // purple
)

// Shared sizes for the side rail, the piles and the hand cards.
private val SCREEN_SIDE_RAIL = 84.dp
private val PILE_CARD = 84.dp
private val HAND_CARD = 78.dp

// Hand sort order:
//   defuse -> attacks -> skip -> favor -> shuffle -> future / nope -> cats
private fun handOrder(card: String): Int = when (card) {
    "defuse" -> 0
    "attack", "tattack" -> 1
    "skip" -> 2
    "favor" -> 3
    "shuffle" -> 4
    "future", "nope" -> 5
    else -> 6 + EkCard.CATS.indexOf(card)
}

// ---------------------------------------------------------------------------
// Deck + discard pile
// When enabled the pile breathes, gets an accent border and a "draw" label,
// and becomes clickable.
@Composable
private fun Pile(
    title: String,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // The transition keeps running while the pile is disabled; only its use below depends on
    // enabled.
    val pulse = rememberInfiniteTransition(label = "pile")
    val breathe by pulse.animateFloat(
        initialValue = 1f,
        targetValue = 1.05f,
        animationSpec = infiniteRepeatable(tween(900), RepeatMode.Reverse),
        label = "breathe",
    )
    Column(
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Clipping comes before the border and clickable, so the ripple and the border follow the
        // same 10dp rounded shape.
        Box(
            modifier
                // Pure transform lambda so animation ticks only re-run draw.
                .graphicsLayer {
                    // When disabled, the scale is left at its default of 1, so the pile stays
                    // still even though the animation ticks.
                    if (enabled) {
                        scaleX = breathe
                        scaleY = breathe
                    }
                }
                .clip(RoundedCornerShape(10.dp))
                .then(
                    if (enabled)
                        Modifier
                            .border(2.dp, AppColors.accent, RoundedCornerShape(10.dp))
                            .clickable(onClick = onClick)
                    else Modifier
                ),
            contentAlignment = Alignment.TopStart,
        ) { content() }
        Text(
            text = if (enabled) title + " · بکش" else title,
            color = if (enabled) AppColors.accent else AppColors.textSecondary,
            fontSize = 11.sp,
            fontWeight = if (enabled) FontWeight.Bold else FontWeight.Normal,
        )
    }
}

// ---------------------------------------------------------------------------
// Nope banner
// ---------------------------------------------------------------------------

@Composable
private fun NopeBanner(
    text: String,
    canNope: Boolean,
    onNope: () -> Unit,
    onPass: () -> Unit,
    modifier: Modifier = Modifier,
) {
    AppCard(modifier = modifier) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(
                text = text,
                color = AppColors.text,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Nope is offered only when canNope is true, while pass is always available, so
                // the banner can always be answered.
                if (canNope) PillButton(text = "نه! 🚫", onClick = onNope)
                TextButton(onClick = onPass) { Text("اجازه بده", color = AppColors.muted) }
            }
        }
    }
}

// Compact pill used by the nope banner and dialogs. [modifier] lets dialogs
// pass fillMaxWidth/weight(1f) so Row-based layouts give every button equal width.
// The label is forced to a single line.
@Composable
private fun PillButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier is applied first, so weight or fillMaxWidth sets the outer size, and
    // the padding stays inside the clickable area.
    Box(
        modifier
            .clip(RoundedCornerShape(24.dp))
            .background(AppColors.accent)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The background colour is used for the text so that the label contrasts with the accent
        // fill.
        Text(
            text = text,
            color = AppColors.background,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
        )
    }
}

// ---------------------------------------------------------------------------
// Target dialog
// ---------------------------------------------------------------------------

@Composable
private fun TargetDialog(
    title: String,
    targets: List<Pair<String, String>>,
    onPick: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    AppDialogWindow(onDismissRequest = onDismiss) {
        AppCard(modifier = Modifier.fillMaxWidth()) {
            Column(
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(title, color = AppColors.text, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                // The button shows the label, but onPick receives the id from the pair.
                for ((id, label) in targets) PillButton(text = label, onClick = { onPick(id) }, modifier = Modifier.fillMaxWidth())
                TextButton(onClick = onDismiss) { Text("بستن", color = AppColors.muted) }
            }
        }
    }
}

// ---------------------------------------------------------------------------
// Pending picker dialogs (give a card / reinsert position)
// ---------------------------------------------------------------------------

@Composable
private fun GiveDialog(
    hand: List<String>,
    asker: String,
    onPick: (Int) -> Unit,
) {
    // Cannot be dismissed by back press or an outside tap, so the player must hand over a card to
    // close it.
    AppDialogWindow(onDismissRequest = { }, properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)) {
        AppCard(modifier = Modifier.fillMaxWidth()) {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text("$asker لطف خواست 🎁", color = AppColors.accent, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Text("کدام کارتت را به او بدهی؟", color = AppColors.text, fontSize = 13.sp)
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Reports the index within the given hand rather than the name, so two copies
                    // of the same card are still told apart.
                    hand.forEachIndexed { i, name ->
                        CardFace(name = name, width = 60.dp, onClick = { onPick(i) })
                    }
                }
            }
        }
    }
}

// Reinsert-exploding-kitten picker: offers fixed deck positions plus one random slot.
// Non-dismissable: the kitten has been drawn, so some position must be chosen.
@Composable
private fun ReinsertDialog(
    deckSize: Int,
    onPick: (Int) -> Unit,
) {
    // Index 0 is the top of the deck, deckSize the bottom. Entries are deduplicated by label.
    val candidates = buildList {
        // The labels are all different literals, so every entry added here survives the label
        // check, even when two share an index.
        add("بالا" to 0)
        // With an empty deck only "top" and "random" remain, and both resolve to index 0.
        if (deckSize >= 1) add("دومی" to 1)
        if (deckSize >= 2) add("سومی" to 2)
        // Middle is offered only from 6 cards, where deckSize / 2 (3 at six cards) lands past the
        // "third" slot; at 4 or 5 cards it would be 2, the same as "third".
        if (deckSize >= 6) add("وسط" to deckSize / 2)
        // Bottom is offered only from 3 cards; at 2 cards index 2 is already "third", and at 1
        // card index 1 is already "second".
        if (deckSize >= 3) add("ته" to deckSize)
        // nextInt excludes its bound, so this picks any slot from 0 through deckSize inclusive,
        // bottom included; with deckSize 0 it is always 0.
        add("تصادفی" to Random.nextInt(deckSize + 1))
    }.distinctBy { it.first }

    // No dismiss path and no close button, so the dialog stays open until a position is picked.
    AppDialogWindow(onDismissRequest = { }, properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)) {
        AppCard(modifier = Modifier.fillMaxWidth()) {
            Column(
                // Scrollable so every button stays reachable on short screens.
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text("خنثی کردی! 🧯", color = AppColors.success, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                Text("گربه را کجای دسته پنهان کنی؟", color = AppColors.text, fontSize = 13.sp, textAlign = TextAlign.Center)
                // Three buttons per row; a short last row is padded with weighted spacers
                // so every button keeps the same width.
                for (row in candidates.chunked(3)) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // The index is captured per button, so each button reports its own deck
                        // position.
                        for ((label, idx) in row) {
                            PillButton(
                                text = label,
                                onClick = { onPick(idx) },
                                modifier = Modifier.weight(1f),
                            )
                        }
                        // Pads a short row to three slots, e.g. five candidates give rows of 3 and
                        // 2, and the second row gets one spacer.
                        repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
                    }
                }
            }
        }
    }
}

// ---------------------------------------------------------------------------
// Connecting placeholder
// ---------------------------------------------------------------------------
// Full-screen cover while the game is being set up; on failure it offers a way out.
@Composable
private fun ConnectingCover(failed: Boolean, onExit: () -> Unit) {
    Box(Modifier.fillMaxSize().background(gameBackdrop), contentAlignment = Alignment.Center) {
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                if (failed) "اتصال به بازی برقرار نشد" else "در حال آماده\u200cسازی بازی...",
                color = AppColors.text,
                fontSize = 16.sp,
            )
            // The exit button appears only after a failure; while setup is still running, this
            // cover offers no way out.
            if (failed) {
                TextButton(onClick = onExit) { Text("بازگشت", color = AppColors.muted) }
            }
        }
    }
}
