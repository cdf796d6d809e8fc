/*
 * Wraps Material 3's icon and extended floating action buttons with the accent as the default
 * container colour, and routes each press through rememberPopClick before it reaches onClick.
 */
package ir.braranix.app.coreui.component.fab

import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import ir.braranix.app.coreui.sound.rememberPopClick
import ir.braranix.app.coreui.theme.AppColors

/**
 * An icon-only floating action button in the accent colour.
 */
@Composable
fun AppFloatingActionButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    containerColor: Color = AppColors.accent,
    contentColor: Color = contentColorFor(containerColor),
    content: @Composable () -> Unit,
) {
    // contentColorFor is evaluated from containerColor, so a custom container still gets its
    // matching content colour from the colour scheme, falling back to LocalContentColor when it is
    // not a scheme colour.
    FloatingActionButton(
        onClick = rememberPopClick(onClick),
        modifier = modifier,
        containerColor = containerColor,
        contentColor = contentColor,
        content = content,
    )
}

/**
 * A floating action button with a label and a leading icon.
 */
@Composable
fun AppExtendedFloatingActionButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: @Composable () -> Unit,
    text: @Composable () -> Unit,
    containerColor: Color = AppColors.accent,
    contentColor: Color = contentColorFor(containerColor),
) {
    // Same defaults as the icon-only button; ExtendedFloatingActionButton lays out the icon and
    // label slots itself.
    ExtendedFloatingActionButton(
        text = text,
        icon = icon,
        onClick = rememberPopClick(onClick),
        modifier = modifier,
        containerColor = containerColor,
        contentColor = contentColor,
    )
}
