/*
 * Wraps ScreenTopBar with a back button tied to the screen's navigation controllers. Title,
 * subtitle, size, style, colors, modifier and actions pass through unchanged.
 */
package ir.braranix.app.coreui.designsystem.scaffold.topbar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import ir.braranix.app.coreui.component.AppIcon
import ir.braranix.app.coreui.component.AppIcons
import ir.braranix.app.coreui.component.button.AppIconButton
import ir.braranix.app.coreui.screen.base.ScreenControllers

/**
 * The navigation icon slot is always supplied, but it draws nothing when showNavigationIcon is
 * false or navigationStateReader reports no previous screen, so a first screen gets no back
 * button.
 */
@Composable
fun DefaultScreenTopBar(
    title: String,
    controllers: ScreenControllers,
    subtitle: String? = null,
    showNavigationIcon: Boolean = true,
    modifier: Modifier = Modifier,
    size: TopBarSize = TopBarSize.Small,
    style: TopBarStyle = TopBarStyle.Default,
    colors: TopAppBarColors = TopAppBarDefaults.topAppBarColors(),
    actions: @Composable RowScope.() -> Unit = {},
) {
    ScreenTopBar(
        title = title,
        subtitle = subtitle,
        size = size,
        style = style,
        colors = colors,
        modifier = modifier,
        navigationIcon = {
            // Back button only when there is a screen to go back to
            if (showNavigationIcon && controllers.navigationStateReader.previousScreen() != null) AppIconButton(
                onClick = {
                    controllers.navigation.pop()
                },
            ) {
                // Tapping calls navigation.pop(). The fixed English "Back" content description
                // gives screen readers a label for the icon.
                AppIcon(
                    icon = AppIcons.ChevronLeft,
                    contentDescription = "Back",
                )
            }
        },
        actions = actions
    )
}
