/*
 * Renders a read-only game room view from constructor data alone: a header with the room id and
 * optional debug text, then a list of player names. Nothing here loads or changes that data. The
 * only mutable state is a remembered flag: the close button sets it, which shows a confirmation
 * dialog, and the dialog's callbacks clear it. Confirming pops this screen through the navigation
 * controller passed in ScreenControllers, so the close button itself never navigates.
 */
package ir.braranix.app.features.game.presentation.screen.gamePlaceholder

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import ir.braranix.app.coreui.component.AppIconPillButton
import ir.braranix.app.coreui.component.AppConfirmDialog
import ir.braranix.app.coreui.generated.resources.Res
import ir.braranix.app.coreui.generated.resources.fi_rr_cross_small
import ir.braranix.app.coreui.screen.base.BaseSimpleScreen
import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.coreui.theme.AppColors

/**
 * Temporary game screen showing the room id, optional debug info and the player list.
 * Swipe-back is disabled; the close button asks for confirmation before leaving.
 */
internal class GamePlaceholderScreen(
    private val roomId: String,
    private val players: List<String>,
    private val debugInfo: String = "",
) : BaseSimpleScreen() {

    /**
     * Kept false so that a swipe gesture cannot bypass the confirmation dialog composed at the end
     * of Content.
     */
    override val swipeBackEnabled: Boolean = false

    @Composable
    override fun Content(controllers: ScreenControllers) {
        // Plain remember keeps the flag across recompositions but, unlike rememberSaveable, not
        // across state restoration, so an open dialog is gone after the screen is recreated.
        var showConfirm by remember { mutableStateOf(false) }

        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            Column(
                modifier = Modifier.fillMaxSize().padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Sets the flag and nothing else; leaving the screen happens only in the dialog's
                // confirm callback.
                AppIconPillButton(
                    icon = Res.drawable.fi_rr_cross_small,
                    onClick = { showConfirm = true },
                )

                // The header block centres its texts, while the outer column keeps the close
                // button and the player heading start-aligned.
                Column(
                    modifier = Modifier.fillMaxWidth().padding(top = 24.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = "بازی شروع شد",
                        style = MaterialTheme.typography.headlineSmall,
                        color = AppColors.text,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                    )
                    Text(
                        text = "اتاق: $roomId",
                        style = MaterialTheme.typography.bodyMedium,
                        color = AppColors.textSecondary,
                        textAlign = TextAlign.Center,
                    )
                    // When debugInfo is empty, which is the default, the Text is skipped
                    // altogether, so there is no blank line and no extra 6.dp gap.
                    if (debugInfo.isNotEmpty()) {
                        Text(
                            text = debugInfo,
                            style = MaterialTheme.typography.bodySmall,
                            color = AppColors.textSecondary,
                            textAlign = TextAlign.Center,
                        )
                    }
                }

                Text(
                    text = "بازیکن‌ها",
                    style = MaterialTheme.typography.titleMedium,
                    color = AppColors.text,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(top = 24.dp, bottom = 12.dp),
                )
                // The outer Column does not scroll, so this list gets the height left below the
                // header and scrolls on its own when the names overflow.
                LazyColumn(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // No key is given, so items are identified by position and duplicate names are
                    // fine; an empty list leaves only the heading visible.
                    items(players) { name ->
                        Text(
                            text = name,
                            style = MaterialTheme.typography.bodyMedium,
                            color = AppColors.text,
                        )
                    }
                }
            }
        }

        if (showConfirm) {
            // Confirm clears the flag and then pops this screen; dismiss only clears the flag and
            // leaves the screen in place.
            AppConfirmDialog(
                title = "از صفحه بازی خارج می‌شوی؟",
                message = "این فقط یک صفحه‌ی موقت برای تست است؛ بازی واقعی هنوز ساخته نشده.",
                confirmText = "تأیید",
                dismissText = "انصراف",
                onConfirm = {
                    showConfirm = false
                    controllers.navigation.pop()
                },
                onDismiss = { showConfirm = false },
            )
        }
    }
}
