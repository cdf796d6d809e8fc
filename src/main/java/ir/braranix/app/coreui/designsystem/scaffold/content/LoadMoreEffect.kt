package ir.braranix.app.coreui.designsystem.scaffold.content

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember

/**
 * Triggers [onLoadMore] when the last item of a lazy list becomes visible.
 *
 * Pure computation via [derivedStateOf] — no side effects inside the lambda.
 * The guard against concurrent loads is placed in [LaunchedEffect] where side effects belong.
 */
@Composable
fun LoadMoreEffect(
    listState: LazyListState,
    onLoadMore: () -> Unit,
    isLoading: Boolean,
) {
    // Keyed on listState so a new state gets a fresh derivation; readers recompose only when the
    // Boolean flips, not on every scroll frame.
    val reachedBottom by remember(listState) {
        derivedStateOf {
            val layoutInfo = listState.layoutInfo
            val total = layoutInfo.totalItemsCount
            val lastVisible = layoutInfo.visibleItemsInfo.lastOrNull()
            // With 20 items, the bottom counts as reached once index 19 is visible. An empty list
            // never counts as reached.
            lastVisible != null &&
                total > 0 &&
                lastVisible.index >= total - 1
        }
    }

    // Re-fire whenever reachedBottom OR isLoading flips, so reaching the end
    // during a load is handled once the load finishes.
    LaunchedEffect(reachedBottom, isLoading) {
        if (reachedBottom && !isLoading) onLoadMore()
    }
}
