/*
 * Holds the rounded 14.dp shape shared by input components.
 */
package ir.braranix.app.coreui.component.input

import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

import com.kyant.shapes.RoundedRectangle

object AppInputDefaults {
    val shape: Shape = RoundedRectangle(14.dp)
}
