/*
 * Holds a single shared composable lambda that draws AppCrownBadge.
 */
package ir.braranix.app.coreui.component

import androidx.compose.runtime.Composable

internal object ComposableSingletonsAppSeatSlotKt {
    internal val crownBadgeContent: @Composable () -> Unit = {
        AppCrownBadge()
    }
}
