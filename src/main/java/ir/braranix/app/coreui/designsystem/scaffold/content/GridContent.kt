@file:OptIn(ExperimentalMaterial3Api::class)

package ir.braranix.app.coreui.designsystem.scaffold.content

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * A highly generic Grid content container.
 * It encapsulates standard setup for [LazyVerticalGrid], padding (via [PaddingValues]),
 * header support with collapsing behavior, and built-in pagination effects.
 *
 * @param columns The [GridCells] defining the column layout (Fixed, Adaptive, etc).
 * @param modifier Modifier applied directly to the [LazyVerticalGrid].
 * @param paddingValues [PaddingValues] applied as [contentPadding].
 * @param gridState The state object used to track the grid scroll position.
 * @param userScrollEnabled Controls whether users can scroll the grid. Default true.
 * @param scrollBehavior Optional [TopAppBarScrollBehavior] passed to the fading header.
 * @param header Content rendered inside a full-span grid item before [content].
 * @param onLoadMore Callback triggered to page in more results. When null, pagination is skipped.
 * @param isLoading Indicates active loading state (shows appended spinner and disables triggers).
 * @param appendLoadingItem Custom full-span composable overriding the default spinner when
 *   [isLoading] is true.
 * @param footer Optional item rendered after [content].
 * @param content The grid content scoped to [LazyGridScope].
 */
@Composable
fun GridContent(
    columns: GridCells,
    modifier: Modifier = Modifier,
    paddingValues: PaddingValues = PaddingValues(),
    gridState: LazyGridState = rememberLazyGridState(),
    userScrollEnabled: Boolean = true,
    scrollBehavior: TopAppBarScrollBehavior? = null,
    header: (@Composable ColumnScope.() -> Unit)? = null,
    onLoadMore: (() -> Unit)? = null,
    isLoading: Boolean = false,
    appendLoadingItem: (@Composable () -> Unit)? = null,
    footer: (@Composable () -> Unit)? = null,
    content: LazyGridScope.() -> Unit,
) {
    LazyVerticalGrid(
        columns = columns,
        modifier = modifier,
        state = gridState,
        contentPadding = paddingValues,
        userScrollEnabled = userScrollEnabled,
    ) {
        // The header spans the full row and is added before content(), so it is the first grid
        // item and scrolls away with the content.
        if (header != null) {
            item(span = { androidx.compose.foundation.lazy.grid.GridItemSpan(maxLineSpan) }) {
                FadingHeader(scrollBehavior = scrollBehavior, content = header)
            }
        }

        content()

        // The footer spans maxLineSpan, so it fills the full width of its own row.
        if (footer != null) {
            item(span = { GridItemSpan(maxLineSpan) }) { footer() }
        }

        // The loading row is appended after the footer, so the spinner appears below it. It spans
        // maxLineSpan so it always fills a whole row, whatever the column count.
        if (isLoading) {
            item(span = { GridItemSpan(maxLineSpan) }) {
                if (appendLoadingItem != null) {
                    appendLoadingItem()
                } else {
                    DefaultGridLoadingItem()
                }
            }
        }
    }

    // The load-more effect sits outside the grid and observes the same gridState. It is disabled
    // while isLoading so it cannot request another page before the current one arrives.
    if (onLoadMore != null) {
        GridLoadMoreEffect(gridState = gridState, enabled = !isLoading, onLoadMore = onLoadMore)
    }
}

/**
 * This is the fallback used when appendLoadingItem is null. It is a centered spinner with 16.dp
 * padding across the full width.
 */
@Composable
private fun DefaultGridLoadingItem() {
    Box(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator()
    }
}
