/*
 * Builds the pages of the snakes-and-ladders tutorial dialog and keeps a persisted seen flag for
 * it. The dialog composable passes five base pages, plus a timer page when requested, to the
 * shared GameTutorialDialog. Two helpers read and write one boolean under a single key in
 * FeedbackPrefsStorage; the read returns false until the write has stored true.
 */
package ir.braranix.app.features.game.presentation.screen.marpele

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import ir.braranix.app.features.game.presentation.screen.mench.GameTutorialDialog
import ir.braranix.app.features.game.presentation.screen.mench.TutorialPage
import ir.braranix.app.features.settings.data.FeedbackPrefsStorage

/**
 * Shared by the read and write helpers, so changing it makes an already-stored flag read as
 * unseen.
 */
private const val TUTORIAL_SEEN_KEY = "mar_o_pele_tutorial_seen"

/**
 * Always shown, in this order.
 */
private val basePages: List<TutorialPage> = listOf(
    TutorialPage(
        title = "مار و پله! \uD83D\uDC0D",
        body = "هر کی زودتر مهره\u200Cاش رو از خونه\u200Cی ۱ به خونه\u200Cی ۱۰۰ برسونه، برنده\u200Cست!",
        tip = "ولی راه پر از پله و مار و شانسه \uD83D\uDE0F",
        art = "\uD83C\uDFC1\uD83C\uDFB2"
    ),
    TutorialPage(
        title = "تاس بنداز \uD83C\uDFB2",
        body = "هر نوبت یه بار تاس می\u200Cندازی و مهره\u200Cات همون\u200Cقدر خونه جلو می\u200Cره. دکمه\u200Cی طلایی پایین رو بزن!",
        tip = "اگه ۶ بیاری، یه بار دیگه تاس می\u200Cندازی!",
        art = "\uD83C\uDFB26\uFE0F\u20E3"
    ),
    TutorialPage(
        title = "پله\u200Cها \uD83E\uDE9C",
        body = "اگه مهره\u200Cات دقیقاً بایسته پای یه پله، می\u200Cره بالا و کلی راه رو یه\u200Cجا طی می\u200Cکنه!",
        tip = "پله\u200Cهای چوبی بهترین دوستای تو ان \uD83C\uDF89",
        art = "\uD83E\uDE9C\u2B06\uFE0F"
    ),
    TutorialPage(
        title = "مارها \uD83D\uDC0D",
        body = "ولی اگه بایستی روی سرِ یه مار، لیز می\u200Cخوری و می\u200Cری پایین، تا دُم مار!",
        tip = "سرِ مارها رو خوب نگاه کن \uD83D\uDC40",
        art = "\uD83D\uDC0D\u2B07\uFE0F"
    ),
    TutorialPage(
        title = "رسیدن به ۱۰۰ \uD83C\uDFC6",
        body = "برای رسیدن به خونه\u200Cی ۱۰۰ تاس باید دقیق باشه. اگه تاس زیاد باشه، مهره\u200Cات سر جاش می\u200Cمونه.",
        tip = "نفر اول که رسید برنده\u200Cست، ولی بقیه برای جای دوم و سوم ادامه می\u200Cدن.",
        art = "\uD83D\uDCAF\uD83C\uDFC6"
    )
)

/**
 * Appended only when the dialog is asked for it, so it always comes last.
 */
private val timerPage = TutorialPage(
    title = "ساعتِ شنی \u23F3",
    body = "برای هر نوبت ۱۵ ثانیه وقت داری. دیر کنی، بازی خودش برات تاس می\u200Cندازه!",
    tip = "حالا آماده\u200Cای. بزن بریم! \uD83D\uDE80",
    art = "\u23F3\uD83C\uDFB2"
)

@Composable
fun MarPeleTutorialDialog(showTimerPage: Boolean, onClose: () -> Unit) {
    // Keyed on showTimerPage, so the list is rebuilt only when that flag changes, not on every
    // recomposition.
    val pages = remember(showTimerPage) {
        // True gives six pages; false gives the five base pages.
        if (showTimerPage) basePages + timerPage else basePages
    }
    GameTutorialDialog(pages = pages, onClose = onClose)
}

/**
 * Falls back to false when the key has never been written.
 */
fun marPeleTutorialSeen(storage: FeedbackPrefsStorage): Boolean = storage.getBoolean(TUTORIAL_SEEN_KEY, false)

/**
 * Writes true only; nothing here resets the flag.
 */
fun markMarPeleTutorialSeen(storage: FeedbackPrefsStorage) {
    storage.putBoolean(TUTORIAL_SEEN_KEY, true)
}
