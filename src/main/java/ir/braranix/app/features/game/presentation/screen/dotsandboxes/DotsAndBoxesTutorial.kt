/*
 * Presents the dots-and-boxes rules as a four-page dialog through the shared GameTutorialDialog.
 * It also keeps a "seen" flag in FeedbackPrefsStorage under one key. dotsTutorialSeen reads that
 * flag and markDotsTutorialSeen sets it to true; nothing here clears it.
 */
package ir.braranix.app.features.game.presentation.screen.dotsandboxes

import androidx.compose.runtime.Composable
import ir.braranix.app.features.game.presentation.screen.mench.GameTutorialDialog
import ir.braranix.app.features.game.presentation.screen.mench.TutorialPage
import ir.braranix.app.features.settings.data.FeedbackPrefsStorage

/**
 * The reader and the writer below both use this one key, so changing it makes every stored flag
 * read as unseen again.
 */
private const val SEEN_KEY = "dots_and_boxes_tutorial_seen"

private val pages = listOf(
    TutorialPage("نقطه بازی ⚫", "هر کس خانه‌های بیشتری بگیرد، برنده است. تو آبی‌ای و اول بازی می‌کنی.", "صفحه ۶×۶ خانه دارد.", "⚫—⚫"),
    TutorialPage("خط بکش ✏️", "در هر نوبت یک خط بین دو نقطه‌ی کنار هم بکش؛ افقی یا عمودی.", "نزدیک خط مورد نظر بزن.", "⚫—⚫\n|"),
    TutorialPage("خانه بگیر 🎁", "هر کس ضلع چهارم یک خانه را ببندد، آن خانه را می‌گیرد و یک نوبت اضافه هم دارد.", "ضلع سوم هیچ خانه‌ای را نکش؛ حریف آن را می‌گیرد!", "🟦"),
    TutorialPage("پایان بازی 🏆", "وقتی همه‌ی خط‌ها کشیده شدند، بازی تمام می‌شود و خانه‌ها شمرده می‌شوند.", "موفق باشی! 🚀", "🏆")
)

@Composable
fun DotsAndBoxesTutorialDialog(onClose: () -> Unit) {
    GameTutorialDialog(pages = pages, onClose = onClose)
}

/**
 * Returns false when the key has never been written, that is, before markDotsTutorialSeen has run.
 */
fun dotsTutorialSeen(storage: FeedbackPrefsStorage): Boolean =
    storage.getBoolean(SEEN_KEY, false)

fun markDotsTutorialSeen(storage: FeedbackPrefsStorage) {
    storage.putBoolean(SEEN_KEY, true)
}
