/*
 * Shows the Mench rules as a paged dialog and keeps one Boolean in the feedback preferences
 * recording whether the player has seen it. MenchTutorialDialog builds the page list, adding the
 * timer page only for online play, and hands it to GameTutorialDialog. GameTutorialDialog holds
 * the current page index and moves it with back and next. menchTutorialSeen and
 * markMenchTutorialSeen read and write the flag under one fixed key, and the caller decides when
 * to check it and when to set it.
 */
package ir.braranix.app.features.game.presentation.screen.mench

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.braranix.app.coreui.component.AppCard
import ir.braranix.app.coreui.component.AppPrimaryButton
import ir.braranix.app.coreui.component.AppSecondaryButton
import ir.braranix.app.coreui.component.toPersianDigits
import ir.braranix.app.coreui.overlay.dialog.AppDialogWindow
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.features.settings.data.FeedbackPrefsStorage

/**
 * Both the read and the write helper below use this key; changing it leaves the stored flag
 * unread, so players who had seen the tutorial count as unseen again.
 */
private const val SEEN_KEY = "mench_tutorial_seen"

/**
 * Pages shown in every mode, in this order: the goal, rolling the dice, choosing a piece, and
 * capturing an opponent's piece.
 */
private val basePages = listOf(
    TutorialPage(
        title = "منچ 🎲",
        body = "هر کس زودتر هر چهار مهره\u200cاش را دور صفحه بچرخاند و به خانه برساند، برنده است.",
        art = "🎲🏠",
    ),
    TutorialPage(
        title = "تاس بینداز",
        body = "در نوبتت تاس بینداز. برای بیرون آمدن مهره از لانه باید ۶ بیاوری.",
        tip = "با ۶ یک بار دیگر تاس می\u200cاندازی!",
        art = "6️⃣",
    ),
    TutorialPage(
        title = "مهره را انتخاب کن 👆",
        body = "اگر چند مهره می\u200cتوانند حرکت کنند، روی یکی بزن تا به اندازه\u200cی تاس جلو برود.",
        art = "👆",
    ),
    TutorialPage(
        title = "زدن مهره 💥",
        body = "اگر مهره\u200cات روی خانه\u200cی مهره\u200cی حریف بایستد، آن را به لانه\u200cاش برمی\u200cگرداند.",
        art = "💥",
    ),
)

/**
 * Appended after the base pages only in online games; its body states a 15-second limit per turn.
 */
private val timerPage = TutorialPage(
    title = "ساعت ⏳",
    body = "برای هر نوبت ۱۵ ثانیه وقت داری.",
    art = "⏳",
)

/** Mench rules tutorial; online games add the turn timer page. */
@Composable
fun MenchTutorialDialog(isOnline: Boolean, onDismiss: () -> Unit) {
    // Keyed on isOnline, so the list is rebuilt only when the mode changes: online gives 5 pages
    // and offline 4. A change of mode also resets the page index, because GameTutorialDialog
    // remembers its index against the list.
    val pages = remember(isOnline) { if (isOnline) basePages + timerPage else basePages }
    GameTutorialDialog(pages = pages, onClose = onDismiss)
}

/**
 * An absent key reads as false, so the tutorial counts as unseen until markMenchTutorialSeen has
 * stored true.
 */
fun menchTutorialSeen(storage: FeedbackPrefsStorage): Boolean = storage.getBoolean(SEEN_KEY, false)

/**
 * Only ever writes true; nothing in this file clears the flag again.
 */
fun markMenchTutorialSeen(storage: FeedbackPrefsStorage) = storage.putBoolean(SEEN_KEY, true)

/**
 * Paged rules dialog shared by the games: one [TutorialPage] at a time with back/next; the last
 * page's button and closing the window call [onClose].
 */
@Composable
fun GameTutorialDialog(pages: List<TutorialPage>, onClose: () -> Unit) {
    // The index restarts at 0 whenever a different page list arrives.
    var index by remember(pages) { mutableIntStateOf(0) }
    // An empty list returns here before any window is drawn, so nothing shows and onClose is never
    // called from this composable.
    val page = pages.getOrNull(index) ?: return
    // With a single page, index 0 is also the last, so the first primary button already closes the
    // dialog.
    val last = index == pages.lastIndex
    // Dismissing the window outside the buttons closes the dialog from any page, not only from the
    // last one.
    AppDialogWindow(onDismissRequest = onClose) {
        AppCard(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(page.art, fontSize = 40.sp, textAlign = TextAlign.Center)
                Text(page.title, color = AppColors.text, fontSize = 18.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                Text(page.body, color = AppColors.text, textAlign = TextAlign.Center)
                // The tip line is drawn only for pages that set one.
                page.tip?.let { Text(it, color = AppColors.accentSoft, fontSize = 13.sp, textAlign = TextAlign.Center) }
                // The counter is 1-based: index 2 of 5 pages shows 3 / 5, in Persian digits.
                Text(
                    "${index + 1} / ${pages.size}".toPersianDigits(),
                    color = AppColors.textSecondary,
                    fontSize = 12.sp,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The back button is hidden on the first page, so index never drops below 0.
                    if (index > 0) {
                        AppSecondaryButton(text = "قبلی", modifier = Modifier.weight(1f)) { index-- }
                    }
                    // On the last page this button calls onClose instead of advancing, so index
                    // never passes lastIndex.
                    AppPrimaryButton(text = if (last) "شروع" else "بعدی", modifier = Modifier.weight(1f)) {
                        if (last) onClose() else index++
                    }
                }
            }
        }
    }
}
