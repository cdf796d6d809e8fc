/*
 * Keeps the damped indicator moving toward the selected index whenever the selection changes,
 * including changes made outside a drag.
 */
package ir.braranix.app.coreui.component.navigation

import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import ir.braranix.app.coreui.designsystem.glass.interaction.DampedDragAnimation
import kotlinx.coroutines.flow.collectLatest

internal class SyncSelectedIndexToTabs(
    private val tabsCount: Int,
    private val selectedIndex: State<() -> Int>,
    private val dampedDragAnimation: DampedDragAnimation,
) {
    /**
     * Suspends until cancelled, so it must run in a coroutine that lives as long as the tab bar.
     */
    suspend fun sync() {
        // snapshotFlow emits only when the clamped index differs from the last one. collectLatest
        // drops handling of an older index once a newer one arrives.
        snapshotFlow {
            selectedIndex.value
                .invoke()
                .coerceIn(0, tabsCount - 1)
        }.collectLatest { target ->
            val targetFloat = target.toFloat()
            // If the indicator is already heading to this index, for example after a drag end, the
            // animation is not restarted.
            if (dampedDragAnimation.targetValue != targetFloat) {
                dampedDragAnimation.animateToValue(targetFloat)
            }
        }
    }
}
