package ir.braranix.app.features.game.presentation.screen.soccer

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.braranix.app.coreui.theme.AppColors

private val SoccerBackdrop = Brush.verticalGradient(
    listOf(Color(0xFF0E3B1E), Color(0xFF15592B), Color(0xFF0E3B1E))
)

/**
 * Full-screen translucent cover for the connection state. When failed is true it shows the error
 * text and a back button that calls onBack.
 */
@Composable
private fun SoccerConnectingCover(failed: Boolean, onBack: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xCC0A1A0E)),
        contentAlignment = Alignment.Center
    ) {
        androidx.compose.foundation.layout.Column(
            horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally,
            verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(14.dp)
        ) {
            Text(
                if (failed) "اتصال به بازی برقرار نشد" else "در حال اتصال به بازی…",
                color = AppColors.text,
                fontSize = 16.sp,
                fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
            )
            // The back action appears only on failure. While connecting, the cover shows the
            // status text alone.
            if (failed) {
                Text(
                    "بازگشت",
                    modifier = Modifier
                        .background(AppColors.accent, RoundedCornerShape(14.dp))
                        .clickable(onClick = onBack)
                        .padding(horizontal = 26.dp, vertical = 10.dp),
                    color = Color(0xFF1B1B1B),
                    fontSize = 15.sp,
                    fontWeight = androidx.compose.ui.text.font.FontWeight.Black
                )
            }
        }
    }
}
