/*
 * Defines the three basketball tutorial pages, shows them through the shared GameTutorialDialog,
 * and keeps a seen flag in FeedbackPrefsStorage. The flag reads as false until
 * markBasketballTutorialSeen stores true under the same key.
 */
package ir.braranix.app.features.game.presentation.screen.basketball

import androidx.compose.runtime.Composable
import ir.braranix.app.features.game.presentation.screen.mench.GameTutorialDialog
import ir.braranix.app.features.game.presentation.screen.mench.TutorialPage
import ir.braranix.app.features.settings.data.FeedbackPrefsStorage

// Basketball tutorial pages + first-play gate.

private const val SEEN_KEY = "basketball_tutorial_seen"

/**
 * Each page passes four strings to TutorialPage in the same slot order, ending with an emoji. The
 * text covers turns, shots, rounds, dragging to shoot, and scoring.
 */
private val pages = listOf(
    TutorialPage(
        "بسکتبال 🏀",
        "تو و آرش نوبتی توپ می‌اندازید. هر نوبت ۵ شوت داری و بازی ۳ دور است. هر کس امتیاز بیشتری جمع کند، برنده است.",
        "دور بازیکنی که نوبتش است یک حلقه‌ی پیشرفت می‌چرخد و شوت‌های باقی‌مانده را نشان می‌دهد.",
        "🏀🏆",
    ),
    TutorialPage(
        "شوت بزن 👆",
        "توپ را بگیر و مثل قلاب‌فلزی به عقب و پایین بکش، بعد رها کن. هرچه بیشتر بکشی، شوت قوی‌تر است؛ خط نقطه‌چین مسیر را نشان می‌دهد.",
        "زاویه‌ی حدود ۵۵ درجه معمولاً بهترین است.",
        "🏀\u2197️",
    ),
    TutorialPage(
        "امتیازها 🎯",
        "توپ از داخل حلقه که رد شود ۲ امتیاز می‌گیری. اگر بدون برخورد به تخته یا حلقه برود تو (سوووش!)، ۳ امتیاز می‌گیری.",
        "موفق باشی! 🚀",
        "🎯",
    ),
)

@Composable
fun BasketballTutorialDialog(onClose: () -> Unit) = GameTutorialDialog(pages, onClose)

/**
 * A store that has never had the key written reports false, so a fresh install counts as not seen.
 */
fun basketballTutorialSeen(storage: FeedbackPrefsStorage): Boolean = storage.getBoolean(SEEN_KEY, false)
/**
 * Writes true under the same key. Nothing in this code sets it back to false.
 */
fun markBasketballTutorialSeen(storage: FeedbackPrefsStorage) =
    storage.putBoolean(SEEN_KEY, true)
