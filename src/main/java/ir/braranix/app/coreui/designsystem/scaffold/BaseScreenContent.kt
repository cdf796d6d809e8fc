/*
 * Keeps an older entry point that forwards every argument unchanged to ScreenContent, so both
 * produce the same layout; the Deprecated annotation lets the IDE rewrite calls into
 * ScreenContent.
 */
package ir.braranix.app.coreui.designsystem.scaffold

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
@Deprecated("Use ScreenContent instead", ReplaceWith("ScreenContent(modifier = modifier, paddingValues = paddingValues, showSideRail = showSideRail, sideRail = sideRail, content = content)", "ir.braranix.app.coreui.designsystem.scaffold.ScreenContent"))
fun BaseScreenContent(
    paddingValues: PaddingValues = PaddingValues(),
    modifier: Modifier = Modifier,
    showSideRail: Boolean = false,
    sideRail: (@Composable () -> Unit)? = null,
    content: @Composable BoxScope.() -> Unit,
) {
    // Named arguments matter here because this function lists paddingValues before modifier, while
    // ScreenContent takes modifier first.
    ScreenContent(
        modifier = modifier,
        paddingValues = paddingValues,
        showSideRail = showSideRail,
        sideRail = sideRail,
        content = content
    )
}
