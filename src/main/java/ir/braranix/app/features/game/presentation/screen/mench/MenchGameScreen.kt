package ir.braranix.app.features.game.presentation.screen.mench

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

import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.features.game.presentation.screen.razjangal.gameBackdrop

// Dice and layout sizes
private val DICE_SIZE = 84.dp
private val DICE_CORNER_SIZE = 44.dp
private val ROLL_BUTTON_BOX = 104.dp
private val SCREEN_PADDING = 16.dp

/**
 * Full-screen cover drawn on gameBackdrop while the game is being prepared. It offers no exit
 * while failed is false; once failed is true, the caller's onExit becomes the only way out shown
 * here.
 */
@Composable
private fun ConnectingCover(failed: Boolean, onExit: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(gameBackdrop),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The message and the exit button both switch on the same failed flag, so they always
            // change together.
            Text(
                text = if (failed) "اتصال به بازی برقرار نشد" else "در حال آماده‌سازی بازی...",
                color = AppColors.text,
                fontSize = 16.sp,
            )
            if (failed) {
                TextButton(onClick = onExit) {
                    Text(text = "خروج", color = AppColors.text, fontSize = 16.sp)
                }
            }
        }
    }
}
