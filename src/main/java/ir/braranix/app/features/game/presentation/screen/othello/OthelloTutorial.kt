/*
 * Provides the Othello rules tutorial: four pages, covering the goal, placing a disc, flipping and
 * the end of the game, are passed to the shared GameTutorialDialog. A boolean flag in
 * FeedbackPrefsStorage records whether the tutorial was seen. A fresh store reads as unseen until
 * markOthelloTutorialSeen writes true under the same key.
 */
package ir.braranix.app.features.game.presentation.screen.othello

import androidx.compose.runtime.Composable
import ir.braranix.app.features.game.presentation.screen.mench.GameTutorialDialog
import ir.braranix.app.features.game.presentation.screen.mench.TutorialPage
import ir.braranix.app.features.settings.data.FeedbackPrefsStorage

/**
 * Both the read and the write use this key, so renaming it makes every user read as not having
 * seen the tutorial.
 */
private const val SEEN_KEY = "othello_tutorial_seen"

/**
 * Pages appear in list order.
 */
private val pages = listOf(
    TutorialPage(
        title = "محاصره ⚫⚪",
        body = "هر کس مهره‌های بیشتری با رنگ خودش روی صفحه داشته باشد، برنده است. تو سیاه‌ای و اول بازی می‌کنی.",
        tip = "روی صفحه‌ی ۸×۸ بازی می‌شه.",
        art = "⚫⚪"
    ),
    TutorialPage(
        title = "مهره بگذار 👆",
        body = "روی یکی از خانه‌های نشان‌دار بزن. مهره باید یک یا چند مهره‌ی حریف را بین خودش و یکی از مهره‌های خودت محاصره کند.",
        tip = "خانه‌هایی که می‌شود بازی کرد با نقطه‌ی کم‌رنگ نشان داده می‌شوند.",
        art = "⚫⚪⚪⚫"
    ),
    TutorialPage(
        title = "برگشتن مهره‌ها 🔄",
        body = "همه‌ی مهره‌های محاصره‌شده، در هر جهت، رنگشان عوض می‌شود و مال تو می‌شوند.",
        tip = "گوشه‌ها هیچ‌وقت برنمی‌گردند؛ ارزش زیادی دارند!",
        art = "🔄⚫"
    ),
    TutorialPage(
        title = "پایان بازی 🏆",
        body = "اگر نتوانی حرکتی بکنی نوبتت رد می‌شود. وقتی هیچ‌کس حرکتی نداشت، بازی تمام می‌شود و مهره‌ها شمرده می‌شوند.",
        tip = "موفق باشی! 🚀",
        art = "🏆"
    ),
)

/** Othello rules tutorial dialog. */
@Composable
fun OthelloTutorialDialog(onClose: () -> Unit) {
    // The dialog receives no storage here, so the seen flag changes only through
    // markOthelloTutorialSeen.
    GameTutorialDialog(pages = pages, onClose = onClose)
}

/** Whether the user has already seen the tutorial. */
fun othelloTutorialSeen(storage: FeedbackPrefsStorage): Boolean =
    storage.getBoolean(SEEN_KEY, false)

/**
 * Nothing in this file writes false, so once set the flag stays set.
 */
fun markOthelloTutorialSeen(storage: FeedbackPrefsStorage) =
    storage.putBoolean(SEEN_KEY, true)
