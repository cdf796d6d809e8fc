/*
 * Watches a lazy grid's layout through a snapshot flow and calls the load-more callback when the
 * last visible item enters the trailing buffer, firing only on each false-to-true change.
 */
package ir.braranix.app.coreui.designsystem.scaffold.content

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter

/**
 * Detects when the user is close to the bottom of a [LazyGridState] and calls
 * [onLoadMore] once per threshold crossing.
 */
@Composable
fun GridLoadMoreEffect(
    gridState: LazyGridState,
    enabled: Boolean = true,
    buffer: Int = 4,
    onLoadMore: () -> Unit,
) {
    // Changing any key cancels and restarts this collector, so the distinct tracking starts fresh
    // and can fire again.
    LaunchedEffect(gridState, enabled, buffer) {
        if (!enabled) return@LaunchedEffect
        snapshotFlow {
            val layout = gridState.layoutInfo
            val total = layout.totalItemsCount
            val last = layout.visibleItemsInfo.lastOrNull()?.index ?: -1
            // With 20 items and buffer 4, this turns true once the last visible index reaches 15.
            total > 0 && last >= total - 1 - buffer
        }
            .distinctUntilChanged()
            .filter { it }
            .collect { onLoadMore() }
    }
}
