/*
 * Holds one board node's id, x/y position, color and radius, defaulting to gray and 14.
 */
package ir.braranix.app.coreui.component.board

import androidx.compose.ui.graphics.Color

data class BoardNodeUi(
    val id: String,
    val x: Float,
    val y: Float,
    val color: Color = Color(0xFF9E9E9E),
    val radius: Float = 14f
)
