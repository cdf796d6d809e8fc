/*
 * Keeps top bar composable lambdas in one object, so each is a single shared instance: two no-op
 * content slots and a back-arrow icon.
 */
package ir.braranix.app.coreui.designsystem.scaffold.topbar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable

import ir.braranix.app.coreui.component.image.UIIcon

internal object ComposableSingletons {
    internal val emptyContent: @Composable (() -> Unit) = {}

    internal val emptyRowContent: @Composable (RowScope.() -> Unit) = {}

    /**
     * The auto-mirrored arrow flips in right-to-left layouts, and the content description is fixed
     * English text.
     */
    internal val backIcon: @Composable (() -> Unit) = {
        UIIcon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
    }
}
