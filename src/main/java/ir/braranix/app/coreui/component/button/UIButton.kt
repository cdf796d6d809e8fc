/*
 * Picks one of four button composables by `buttonType` and hands it a single icon source built
 * from whichever of `icon` or `drawable` is given. It also fills in theme colours and empty
 * defaults for text and click handling. Icon buttons need an icon source and compose nothing
 * without one, while the three text-style buttons accept a missing icon, text or handler.
 */
package ir.braranix.app.coreui.component.button

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

import ir.braranix.app.coreui.component.button.iconbutton.BadgeItem
import ir.braranix.app.coreui.component.button.iconbutton.ButtonType
import ir.braranix.app.coreui.component.button.iconbutton.UIIconButton
import ir.braranix.app.coreui.component.image.IconSourceType

import org.jetbrains.compose.resources.DrawableResource

/**
 * `tint` means something different for each type: the icon tint for Icon, the `color` argument for
 * PrimaryButton, and the text colour for BorderButton and TextButton.
 */
@Composable
fun UIButton(
    buttonType: ButtonType = ButtonType.Icon,
    icon: ImageVector? = null,
    drawable: DrawableResource? = null,
    text: String? = null,
    tooltip: String? = null,
    isSelected: Boolean = false,
    badgeItem: BadgeItem = BadgeItem.None,
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(12.dp),
    tint: Color? = null,
    onClick: (() -> Unit)? = null
) {

    // A vector icon takes precedence over a drawable resource
    val iconSource = when {
        icon != null -> IconSourceType.Icon(icon)
        // The drawable is used only when `icon` is null; if both are null the source is null.
        drawable != null -> IconSourceType.Drawable(drawable)
        else -> null
    }

    when (buttonType) {
        ButtonType.Icon -> {

            // Only an icon source chooses the `UIIconButton` overload here, and `text` is ignored
            // for this type.
            when (iconSource) {
                is IconSourceType.Icon -> {
                    // A null `tint` falls back to the theme's primary colour, and a null `onClick`
                    // is passed through unchanged rather than replaced with a no-op.
                    UIIconButton(
                        icon = iconSource.icon,
                        tooltip = tooltip,
                        badgeItem = badgeItem,
                        modifier = modifier,
                        tint = tint ?: MaterialTheme.colorScheme.primary,
                        shape = shape,
                        onClick = onClick
                    )
                }

                is IconSourceType.Drawable -> {
                    UIIconButton(
                        drawable = iconSource.drawable,
                        tooltip = tooltip,
                        badgeItem = badgeItem,
                        modifier = modifier,
                        tint = tint ?: MaterialTheme.colorScheme.primary,
                        shape = shape,
                        onClick = onClick
                    )
                }

                is IconSourceType.Bitmap -> {
                    UIIconButton(
                        bitmap = iconSource.bitmap,
                        tooltip = tooltip,
                        badgeItem = badgeItem,
                        modifier = modifier,
                        tint = tint ?: MaterialTheme.colorScheme.primary,
                        shape = shape,
                        onClick = onClick
                    )
                }

                // With no icon or drawable, an Icon-type button composes nothing at all, even when
                // `text` or `tooltip` is set.
                null -> {}
            }
        }

        ButtonType.PrimaryButton -> {
            // A null `text` becomes an empty string and a null `onClick` becomes an empty lambda,
            // so the button is still composed but a click has no effect; a null `tint` uses
            // `onPrimary`.
            UIPrimaryButton(
                text = text ?: "",
                startIcon = iconSource,
                modifier = modifier,
                color = tint ?: MaterialTheme.colorScheme.onPrimary,
                shape = shape,
                onClick = onClick ?: {}
            )
        }

        ButtonType.BorderButton -> {
            UIBorderButton(
                title = text ?: "",
                startIcon = iconSource,
                modifier = modifier,
                textColor = tint ?: MaterialTheme.colorScheme.primary,
                shape = shape,
                onClick = onClick ?: {}
            )
        }

        // `shape` is not passed on here, so it has no effect on a TextButton.
        ButtonType.TextButton -> {
            UITextButton(
                text = text ?: "",
                startIcon = iconSource,
                modifier = modifier,
                textColor = tint ?: MaterialTheme.colorScheme.primary,
                onClick = onClick ?: {}
            )
        }
    }

}
