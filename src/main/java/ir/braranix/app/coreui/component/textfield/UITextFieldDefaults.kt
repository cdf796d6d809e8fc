/*
 * Supplies the shared look for outlined text fields: the stock outlined colors and a 12 dp
 * rounded-corner shape.
 */
package ir.braranix.app.coreui.component.textfield

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

object UITextFieldDefaults {
    @Composable
    fun colors(): TextFieldColors = OutlinedTextFieldDefaults.colors()

    /**
     * Built in a getter, so every read creates a new shape.
     */
    val Shape: Shape
        @Composable
        get() = RoundedCornerShape(12.dp)
}
