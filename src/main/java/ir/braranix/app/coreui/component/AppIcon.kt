/*
 * Gives components one icon entry point: two AppIcon overloads pass all four arguments unchanged
 * to the matching UIIcon overload, for a drawable resource or an ImageVector, and AppIcons names
 * vector icons.
 */
package ir.braranix.app.coreui.component

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import ir.braranix.app.coreui.component.image.UIIcon
import org.jetbrains.compose.resources.DrawableResource

/**
 * The app's icon: [UIIcon] under the name the components use.
 */
@Composable
fun AppIcon(
    icon: DrawableResource,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current,
    contentDescription: String? = null,
) {
    UIIcon(icon = icon, modifier = modifier, tint = tint, contentDescription = contentDescription)
}

/**
 * The tint defaults to LocalContentColor, so an icon inside a button or bar takes the surrounding
 * content colour unless told otherwise.
 */
@Composable
fun AppIcon(
    icon: ImageVector,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current,
    contentDescription: String? = null,
) {
    UIIcon(icon = icon, modifier = modifier, tint = tint, contentDescription = contentDescription)
}

/**
 * Vector icons the components draw without a drawable resource.
 */
object AppIcons {
    /**
     * A getter, so each read returns the library's auto-mirrored left arrow, which flips to point
     * right in a right-to-left layout.
     */
    val ChevronLeft: ImageVector get() = Icons.AutoMirrored.Filled.KeyboardArrowLeft
}
