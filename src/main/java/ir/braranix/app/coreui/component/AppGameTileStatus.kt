package ir.braranix.app.coreui.component

import androidx.compose.ui.graphics.Color

/** Small chip overlay on [AppGameTile]. */
data class AppGameTileStatus(val label: String, val color: Color)
