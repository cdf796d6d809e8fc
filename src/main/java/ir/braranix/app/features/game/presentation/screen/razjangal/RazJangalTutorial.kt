/*
 * Shows a paged tutorial dialog for the Raz Jangal game and tracks whether the player has already
 * seen it. RazJangalTutorialDialog keeps the current page index in local state and renders the
 * entry of the pages list at that index. It cross-fades between pages and shows dot indicators and
 * back/next buttons that move the index. Dismissing the dialog, the first page's left button and
 * the last page's primary button all call onClose, and the dialog never writes the seen flag
 * itself. The two helpers at the end read and set one boolean key in FeedbackPrefsStorage, so the
 * caller decides when to mark the tutorial as seen.
 */
package ir.braranix.app.features.game.presentation.screen.razjangal

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties

import ir.braranix.app.coreui.component.AppPrimaryButton
import ir.braranix.app.coreui.component.AppTextActionButton
import ir.braranix.app.coreui.overlay.dialog.AppDialogWindow
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.coreui.theme.AppTypography
import ir.braranix.app.features.settings.data.FeedbackPrefsStorage

/**
 * Key shared by the read and write helpers below; because the read falls back to false, renaming
 * it would make every player see the tutorial again.
 */
private const val TUTORIAL_SEEN_KEY = "raz_jangal_tutorial_seen"

/**
 * The dialog indexes this list directly, so the list order is the page order, and its seven
 * entries set both the dot count and which page counts as last. Each entry passes a title, a body,
 * a tip line and a trailing composable that draws the page's art.
 */
private val pages =
    listOf(
        TutorialPage(
            "یه گنج تو حیاط قلعه‌ست! 🏰",
            "یه گنج وسط حیاط قلعه‌ست و همه دنبالشن. هر کی زودتر ۳ تا ⭐ جمع کنه، برنده‌ی بازیه!",
            "فقط ۳ تا ستاره. راحته… یا شاید نه 😏",
        ) { BigEmoji("🏰") },
        TutorialPage(
            "تاس بنداز 🎲",
            "دو تا تاس می‌ندازی. هر تاس رو جدا خرج می‌کنی: یکی‌شون رو انتخاب کن، بعد روی یکی از خونه‌های چشمک‌زن بزن تا مهره‌ات همون‌قدر قدم برداره.",
            "عدد روی خونه‌ها یعنی «چند قدم». هر دو تاس رو بازی می‌کنی، نه فقط یکی!",
        ) { BigEmoji("🎲") },
        TutorialPage(
            "برو سراغ درخت‌ها 🌳",
            "مهره‌ات رو ببر روی درخت‌ها. هر وقت روی یه درخت وایسادی، یواشکی می‌بینی زیرش چه گنجیه. فقط خودت می‌بینی، بقیه نه!",
            "ببین زیر کدوم درخت همون گنجِ حیاط قلعه‌ست و یادت بمونه 🧠",
        ) { BigEmoji("🌳") },
        TutorialPage(
            "برو پای پرچم قلعه 🚩",
            "وقتی فهمیدی گنج زیر کدوم درخته، مهره‌ات رو بیار روی پرچمِ پایین قصر و وایسا. اونجا می‌تونی بگی «گنج زیر این درخته!»",
            "پرچم رو ببین: اونجا جاییه که حدست رو می‌گی.",
        ) { BigEmoji("🚩") },
        TutorialPage(
            "حدس بزن! 🎯",
            "درست گفتی؟ یه ⭐ مال توئه و یه گنج جدید می‌ره تو حیاط قلعه! 🎉\nغلط گفتی؟ بوم! 💥 مهره‌ات می‌پره عقب، به شروع، و نوبتت تموم می‌شه.",
            "مطمئن نیستی؟ حدس نزن و برو تاس بنداز. ترسو بودن عیب نیست 😄",
        ) { BigEmoji("🎯") },
        TutorialPage(
            "حواست به دشمن‌ها باشه 😈",
            "اگه دقیقاً روی خونه‌ی مهره‌ی یه نفر دیگه بایستی، مهره‌اش پرت می‌شه به شروع! مراقب باش، خودت هم ممکنه پرت بشی.",
            "فقط جایی که تاس تموم می‌شه حساب می‌شه، نه خونه‌هایی که ازشون رد می‌شی.",
        ) { BigEmoji("😈") },
        TutorialPage(
            "ساعتِ شنی ⏳",
            "برای هر نوبت ۱۵ ثانیه وقت داری. دیر کنی، بازی خودش برات بازی می‌کنه!",
            "حالا آماده‌ای. بزن بریم ستاره‌ها رو شکار کنیم! 🏆",
        ) { BigEmoji("⏳") },
    )

@Composable
private fun BigEmoji(text: String, sizeSp: Int = 56) {
    // The transition lives only while this emoji is composed, so each page gets its own bob
    // animation.
    val transition = rememberInfiniteTransition(label = "tutorialBob")
    // The offset goes from -4 to 4 over 900 ms, and Reverse replays it backwards, so one full
    // up-and-down cycle takes 1800 ms.
    val bob by transition.animateFloat(
        initialValue = -4f,
        targetValue = 4f,
        animationSpec =
            infiniteRepeatable(
                animation = tween(900, easing = FastOutSlowInEasing),
                repeatMode = RepeatMode.Reverse,
            ),
        label = "bob",
    )
    // Bobs the emoji up and down by a few pixels
    Text(text = text, fontSize = sizeSp.sp, modifier = Modifier.graphicsLayer { translationY = bob })
}

@Composable
fun RazJangalTutorialDialog(onClose: () -> Unit) {
    // The index starts at 0 whenever the dialog enters composition; remember keeps it across
    // recompositions but not after the dialog leaves composition.
    var page by remember { mutableStateOf(0) }
    // Recomputed on every recomposition; with seven pages it is true only when page is 6.
    val isLast = page == pages.lastIndex

    // Turning off the platform width lets the column's own limits apply: 92% of the available
    // width, capped at 560 dp, so a 400 dp window gives 368 dp.
    AppDialogWindow(onDismissRequest = onClose, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(
            modifier =
                Modifier.widthIn(max = 560.dp).fillMaxWidth(0.92f).glassPanel(RoundedCornerShape(28.dp))
                    .padding(horizontal = 20.dp, vertical = 14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The content lambda reads pageIndex rather than page, so during a fade the outgoing
            // content keeps drawing its own page. The fade-in takes 220 ms and the fade-out 150
            // ms.
            AnimatedContent(
                targetState = page,
                transitionSpec = { fadeIn(tween(220)) togetherWith fadeOut(tween(150)) },
                label = "tutorialPage",
            ) { pageIndex ->
                val p = pages[pageIndex]
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    p.art()
                    Text(
                        text = p.title,
                        style =
                            AppTypography.titleMedium.copy(
                                color = AppColors.text,
                                fontWeight = FontWeight.Bold,
                                fontSize = 24.sp,
                            ),
                        textAlign = TextAlign.Center,
                    )
                    Text(
                        text = p.body,
                        style = AppTypography.bodyMedium.copy(color = AppColors.textSecondary, fontSize = 17.sp),
                        textAlign = TextAlign.Center,
                    )
                    // A null or empty tip both become empty here, and in either case the tip Text
                    // is skipped.
                    val note = p.tip.orEmpty()
                    if (note.isNotEmpty()) {
                        Text(
                            text = note,
                            style =
                                AppTypography.bodyMedium.copy(
                                    color = AppColors.textSecondary.copy(alpha = 0.85f),
                                    fontSize = 15.sp,
                                ),
                            textAlign = TextAlign.Center,
                        )
                    }
                }
            }

            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                // One dot per page; the current page's dot is larger (10 dp against 7 dp) and uses
                // the accent colour instead of translucent white.
                for (i in pages.indices) {
                    Box(
                        modifier =
                            Modifier.size(if (i == page) 10.dp else 7.dp)
                                .background(
                                    color = if (i == page) AppColors.accent else Color(0x55FFFFFF),
                                    shape = CircleShape,
                                ),
                    )
                }
            }

            Spacer(Modifier.height(2.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // On the first page the left button closes the dialog instead of going back, so
                // page never drops below 0.
                if (page > 0) {
                    AppTextActionButton(text = "قبلی", onClick = { page -= 1 })
                } else {
                    AppTextActionButton(text = "بعداً", onClick = onClose)
                }
                // The weighted spacer takes all the leftover width, which pushes the primary
                // button to the far end of the row.
                Spacer(Modifier.weight(1f))
                // On the last page the primary button closes the dialog; otherwise it advances the
                // index, so page never passes lastIndex. The double braces in the else branch make
                // that branch produce a lambda rather than run it.
                AppPrimaryButton(
                    text = if (isLast) "بزن بریم! 🚀" else "بعدی",
                    onClick = if (isLast) onClose else { { page += 1 } },
                    modifier = Modifier.widthIn(min = 140.dp),
                )
            }
        }
    }
}

/**
 * Returns false until markRazJangalTutorialSeen has stored true, because the lookup defaults to
 * false.
 */
fun razJangalTutorialSeen(storage: FeedbackPrefsStorage): Boolean {
    return storage.getBoolean(TUTORIAL_SEEN_KEY, false)
}

fun markRazJangalTutorialSeen(storage: FeedbackPrefsStorage) {
    // Stores true under the shared key; nothing in this file ever sets it back to false.
    storage.putBoolean(TUTORIAL_SEEN_KEY, true)
}
