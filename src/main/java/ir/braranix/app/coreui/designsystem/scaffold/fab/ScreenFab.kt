/*
 * Renders a FabContent as one of the app's two FAB components, handing the same onClick and
 * modifier to whichever one is chosen.
 */
package ir.braranix.app.coreui.designsystem.scaffold.fab

import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import ir.braranix.app.coreui.component.fab.AppExtendedFloatingActionButton
import ir.braranix.app.coreui.component.fab.AppFloatingActionButton

/**
 * Composes the consumer's [FabContent] into one of the two FAB primitives
 * and exposes a single `onClick` lambda. Pure plumbing — no state, no decisions.
 */
@Composable
internal fun ScreenFab(
    content: FabContent,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Only the Simple branch uses this colour and its matching content colour; the Extended branch
    // passes no colours.
    val containerColor = FloatingActionButtonDefaults.containerColor
    // The when has no else branch, so adding a FabContent subtype stops compilation here until it
    // is handled. A null Extended icon still sends an empty icon lambda.
    when (content) {
        is FabContent.Simple -> AppFloatingActionButton(
            onClick = onClick,
            modifier = modifier,
            containerColor = containerColor,
            contentColor = contentColorFor(containerColor),
            content = { content.icon() },
        )

        is FabContent.Extended -> AppExtendedFloatingActionButton(
            onClick = onClick,
            modifier = modifier,
            icon = { content.icon?.invoke() },
            text = content.text,
        )
    }
}
