package ir.braranix.app.features.game.presentation.chat

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// White close icon used by the chat overlay's close button.
internal val closeIconContent: @Composable () -> Unit = {
    Icon(Icons.Default.Close, "بستن", tint = Color.White)
}
