/*
 * Groups a backdrop's corner radius and refraction sizes, in Dp, with defaults.
 */
package ir.braranix.app.coreui.component.navigation

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class BackdropOptions(
    val radius: Dp = 8.dp,
    val refractionHeight: Dp = 24.dp,
    val refractionAmount: Dp = 24.dp,
)
