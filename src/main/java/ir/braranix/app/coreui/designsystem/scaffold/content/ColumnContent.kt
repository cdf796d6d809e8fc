/*
 * Wraps a Column that always fills the available space and then insets its content by the given
 * padding, passing the arrangement, alignment and content straight through.
 */
package ir.braranix.app.coreui.designsystem.scaffold.content

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * Padding comes after fillMaxSize, so paddingValues shrink the content area inside the full-size
 * column rather than its bounds; the default empty PaddingValues adds no inset.
 */
@Composable
fun ColumnContent(
    modifier: Modifier = Modifier,
    paddingValues: PaddingValues = PaddingValues(),
    verticalArrangement: Arrangement.Vertical = Arrangement.Top,
    horizontalAlignment: Alignment.Horizontal = Alignment.Start,
    content: @Composable ColumnScope.() -> Unit
) = Column(
    modifier = modifier
        .fillMaxSize()
        .padding(paddingValues),
    verticalArrangement = verticalArrangement,
    horizontalAlignment = horizontalAlignment,
) { content() }
