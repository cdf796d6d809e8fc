package ir.braranix.app.features.game.presentation.screen.marpele

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.braranix.app.coreui.screen.base.AppScreen
import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.features.game.presentation.screen.razjangal.GameBackdrop
import ir.braranix.app.features.mainshell.presentation.MainShell
import kotlinx.coroutines.launch

private val DICE_SIZE = 84.dp
private val DICE_CORNER_SIZE = 44.dp
private val ROLL_BUTTON_BOX = 104.dp
private val SCREEN_PADDING = 16.dp

/**
 * Marpele multiplayer game screen.
 */
object MarPeleGameScreen : AppScreen<MarPeleGameController, MarPeleGameUiState> {
    @Composable
    override fun Content(viewModel: MarPeleGameController, ui: MarPeleGameUiState, controllers: ScreenControllers) {
        // Leaves the match, then replaces the whole navigation stack with the main shell.
        val leaveGame: () -> Unit = {
            controllers.scope.launch {
                // The match is left before navigating away, so leaving is never skipped once this
                // screen leaves the stack.
                viewModel.leave()
                controllers.navigation.replaceAll(MainShell())
            }
        }
        // The cover shows only while not connected; once connected, nothing here draws it.
        if (!ui.connected) {
            ConnectingCover(failed = ui.connectError, onExit = leaveGame)
        }
    }
}

/**
 * Full-screen cover shown while the match is being prepared; once connecting
 * has failed it also offers an exit button.
 */
@Composable
private fun ConnectingCover(failed: Boolean, onExit: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(GameBackdrop),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The same text slot shows either the failure message or the preparing message, chosen
            // by the failed flag.
            Text(
                text = if (failed) "اتصال به بازی برقرار نشد" else "در حال آماده‌سازی بازی...",
                color = AppColors.text,
                fontSize = 16.sp,
            )
            // The exit button exists only after a failure, so while connection is still pending
            // the cover offers no way out.
            if (failed) {
                TextButton(onClick = onExit) { Text("خروج از بازی") }
            }
        }
    }
}
