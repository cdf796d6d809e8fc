/*
 * Feeds the bowling tutorial pages into the shared GameTutorialDialog and keeps a seen flag in
 * FeedbackPrefsStorage; the reader and writer below share one key, so the flag reads false until
 * it is marked.
 */
package ir.braranix.app.features.game.presentation.screen.bowling

import androidx.compose.runtime.Composable
import ir.braranix.app.features.game.presentation.screen.mench.GameTutorialDialog
import ir.braranix.app.features.game.presentation.screen.mench.TutorialPage
import ir.braranix.app.features.settings.data.FeedbackPrefsStorage

/**
 * Changing this key orphans the stored flag, so every player would read as not having seen the
 * tutorial again.
 */
private const val SEEN_KEY = "bowling_tutorial_seen"

/**
 * Three pages, each built from four positional strings, explaining turns and frames, aiming and
 * flicking the ball, then strikes and spares.
 */
private val pages = listOf(
    TutorialPage(
        "بولینگ 🎳",
        "تو و کاوه نوبتی بازی می‌کنید. بازی ۱۰ فریم دارد و در هر فریم تا ۲ بار توپ می‌اندازی تا ۱۰ پین را بیندازی. هر کس امتیاز بیشتری جمع کند، برنده است.",
        "پین‌هایی که بعد از توپ اول سر پا مانده‌اند، برای توپ دوم هم همان‌جا می‌مانند.",
        "🎳🏆",
    ),
    TutorialPage(
        "توپ را بینداز 👆",
        "توپ را بگیر و به چپ، راست یا جلو ببر تا جای شروع را عوض کنی. بعد به سمت پین‌ها فلیک کن. توپ دقیقاً در امتداد مسیر فلیک تو می‌رود و سرعت انگشتت قدرت توپ را مشخص می‌کند.",
        "اگر توپ از لبه‌ی زمین بیرون بزند، توی ناودان می‌افتد و پینی نمی‌خورد.",
        "🎳⬆️",
    ),
    TutorialPage(
        "امتیازها 🎯",
        "اگر هر ۱۰ پین را با توپ اول بیندازی استرایک است و امتیاز دو توپ بعدی هم به آن اضافه می‌شود. اگر با توپ دوم همه را بیندازی اسپر است و امتیاز توپ بعدی هم اضافه می‌شود.",
        "توپ را بین پین اول و دوم (یا سوم) بزن تا استرایک شود. موفق باشی! 🚀",
        "🎯",
    ),
)

@Composable
fun BowlingTutorialDialog(onClose: () -> Unit) {
    GameTutorialDialog(pages, onClose)
}

/**
 * Defaults to false when nothing has been stored yet.
 */
fun bowlingTutorialSeen(storage: FeedbackPrefsStorage): Boolean =
    storage.getBoolean(SEEN_KEY, false)

/**
 * Writes true, so repeating the call changes nothing.
 */
fun markBowlingTutorialSeen(storage: FeedbackPrefsStorage) {
    storage.putBoolean(SEEN_KEY, true)
}
