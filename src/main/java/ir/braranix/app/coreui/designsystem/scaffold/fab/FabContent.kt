package ir.braranix.app.coreui.designsystem.scaffold.fab

import androidx.compose.runtime.Composable

/**
 * Configures the content of a screen's floating action button.
 *
 * Two presentations are supported:
 *  - [Simple]   — an icon-only action.
 *  - [Extended] — label with an optional leading icon.
 */
sealed interface FabContent {
    data class Simple(val icon: @Composable () -> Unit) : FabContent

    /**
     * A null icon leaves the leading slot empty; the text label is always required.
     */
    data class Extended(
        val icon: (@Composable () -> Unit)? = null,
        val text: @Composable () -> Unit,
    ) : FabContent
}
