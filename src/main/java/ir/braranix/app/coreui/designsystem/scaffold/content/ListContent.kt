@file:OptIn(ExperimentalMaterial3Api::class)

package ir.braranix.app.coreui.designsystem.scaffold.content

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * ListContent: LazyColumn + header with fading + footer + pagination.
 *
 * @param modifier Modifier for LazyColumn
 * @param paddingValues Content padding
 * @param listState LazyListState for scrolling and pagination
 * @param userScrollEnabled Whether user scrolling is enabled
 * @param scrollBehavior Optional scroll behavior for header fading
 * @param header Optional header to fade out on scroll
 * @param onLoadMore Optional function to load more items
 * @param isLoading Whether currently loading more items
 * @param appendLoadingItem Optional loading item to append at end
 * @param footer Optional footer item to append after content
 * @param content LazyListScope content
 */
@Composable
fun ListContent(
    modifier: Modifier = Modifier,
    paddingValues: PaddingValues = PaddingValues(0.dp),
    listState: LazyListState = rememberLazyListState(),
    userScrollEnabled: Boolean = true,
    scrollBehavior: TopAppBarScrollBehavior? = null,
    header: (@Composable ColumnScope.() -> Unit)? = null,
    onLoadMore: (() -> Unit)? = null,
    isLoading: Boolean = false,
    appendLoadingItem: (@Composable () -> Unit)? = null,
    footer: (@Composable () -> Unit)? = null,
    content: LazyListScope.() -> Unit
) {
    // The padding goes in as contentPadding rather than a modifier, so items scroll through the
    // padded area instead of being clipped at it.
    LazyColumn(
        modifier = modifier,
        state = listState,
        contentPadding = paddingValues,
        userScrollEnabled = userScrollEnabled
    ) {
        // Header item with scroll-based fading
        if (header != null) {
            // As the first item, the header scrolls out with the list; scrollBehavior may be null.
            item {
                FadingHeader(
                    scrollBehavior = scrollBehavior,
                    content = header
                )
            }
        }

        // Main content
        content()

        // Footer item
        if (footer != null) {
            // Emitted after all content items, so it stays at the end of the list.
            item {
                footer()
            }
        }

        // Loading item for pagination
        if (isLoading) {
            // Shown only while isLoading is true and placed after the footer, so the spinner sits
            // below any footer. A supplied appendLoadingItem replaces the default spinner.
            item {
                if (appendLoadingItem != null) {
                    appendLoadingItem()
                } else {
                    DefaultListLoadingItem()
                }
            }
        }
    }

    // Pagination effect
    if (onLoadMore != null) {
        // Runs only when onLoadMore is given. It gets the same listState the LazyColumn scrolls,
        // plus isLoading.
        LoadMoreEffect(
            listState = listState,
            onLoadMore = onLoadMore,
            isLoading = isLoading
        )
    }
}

/**
 * Default loading item for list pagination.
 *
 * Shows a centered circular progress indicator with padding.
 */
@Composable
private fun DefaultListLoadingItem() {
    // The full width lets Center put the spinner in the middle of the list's width.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(
        )
    }
}
