/*
 * Holds the four-page Persian tutorial for Exploding Kittens and a stored flag that records
 * whether it was seen. EkTutorialDialog shows the pages through the shared GameTutorialDialog.
 * ekTutorialSeen and markEkTutorialSeen read and write one boolean under SEEN_KEY in
 * FeedbackPrefsStorage. The flag reads false until markEkTutorialSeen has run once.
 */
package ir.braranix.app.features.game.presentation.screen.explodingkittens

import androidx.compose.runtime.Composable
import ir.braranix.app.features.game.presentation.screen.mench.GameTutorialDialog
import ir.braranix.app.features.game.presentation.screen.mench.TutorialPage
import ir.braranix.app.features.settings.data.FeedbackPrefsStorage

/**
 * Renaming this key loses every stored flag, so all players would see the tutorial as unseen
 * again.
 */
private const val SEEN_KEY = "exploding_kittens_tutorial_seen"

/**
 * The pages show in list order: the goal, what happens on a turn, drawing the exploding kitten,
 * then the hand cards. Each page has title, body, tip and art strings, and body lines are split
 * with \n.
 */
private val pages = listOf(
    TutorialPage(
        title = "بازی چیست؟ 😼💥",
        body = "وسط میز یک دسته کارت هست و داخلش چند «گربه‌ی انفجاری» قایم شده. هر کس نوبتش یک کارت از دسته می‌کشد. اگر گربه‌ی انفجاری بکشی، می‌سوزی و از بازی بیرون می‌روی!",
        tip = "هدف: آخرین نفری باش که زنده می‌ماند. 🏆",
        art = "😼💥",
    ),
    TutorialPage(
        title = "نوبت من چه می‌شود؟ 👆",
        body = "۱) اگر خواستی، کارت‌هایت را بازی کن (روی کارت بزن). این کار اختیاری است.\n۲) بعد روی دسته‌ی وسط میز بزن و یک کارت بکش. با کشیدن کارت نوبتت تمام می‌شود.",
        tip = "اگر کارت خاصی نداری، فقط روی دسته بزن و بکش.",
        art = "🃏👆",
    ),
    TutorialPage(
        title = "اگر گربه‌ی انفجاری کشیدم؟ 🧯",
        body = "همه یک کارت «خنثی‌کننده» دارند. اگر بمب کشیدی، خودکار خرج می‌شود و نجات پیدا می‌کنی؛ بعد بمب را مخفیانه هر جای دسته که خواستی برمی‌گردانی. اگر خنثی‌کننده نداشته باشی می‌سوزی.",
        tip = "بمب را جایی بگذار که نفر بعدی بکشدش!",
        art = "🧯",
    ),
    TutorialPage(
        title = "کارت‌هایی که دستت هست ⚔️",
        body = "حمله: نوبتت تمام می‌شود و نفر بعدی دو نوبت بازی می‌کند.\nحمله‌ی هدفمند: همین، ولی هر حریفی را که بخواهی انتخاب می‌کنی.\nرد کردن: بدون کشیدن نوبتت تمام می‌شود.\nبُرزدن: دسته بُر می‌خورد.\nآینده‌بینی: سه کارت بالای دسته را می‌بینی.\nلطف: حریف یک کارت به انتخاب خودش به تو می‌دهد.\nجفت گربه‌ی یکسان: یک کارت تصادفی از حریف می‌دزدی.",
        tip = "روی هر کارت نگه دار تا بزرگ و با توضیح ببینی‌اش.",
        art = "⚔️⏭️🔮🚫",
    ),
)

@Composable
fun EkTutorialDialog(onClose: () -> Unit) {
    GameTutorialDialog(pages, onClose)
}

/**
 * Gives false when the key has never been written.
 */
fun ekTutorialSeen(storage: FeedbackPrefsStorage): Boolean = storage.getBoolean(SEEN_KEY, false)

/**
 * Only ever writes true; nothing in this file clears the flag.
 */
fun markEkTutorialSeen(storage: FeedbackPrefsStorage) {
    storage.putBoolean(SEEN_KEY, true)
}
