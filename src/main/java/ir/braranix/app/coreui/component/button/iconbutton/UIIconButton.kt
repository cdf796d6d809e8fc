/*
 * Draws a 48dp icon button with a badge and an optional tooltip. Three public overloads take a
 * vector, a drawable resource or a bitmap, wrap it in the matching IconSourceType and delegate to
 * one private function, so size, click and tooltip handling live in one place. No parameter has a
 * default, so every caller passes all of them, null included for onClick or tooltip.
 */
package ir.braranix.app.coreui.component.button.iconbutton

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.rememberTooltipState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import ir.braranix.app.coreui.component.image.IconSourceType
import ir.braranix.app.coreui.component.image.UIBadgeIcon
import ir.braranix.app.coreui.component.image.UIIcon
import ir.braranix.app.coreui.sound.rememberPopClick
import org.jetbrains.compose.resources.DrawableResource

/**
 * The vector, drawable and bitmap overloads differ only in the IconSourceType subclass they build;
 * the other six arguments pass through in the same order.
 */
@Composable
fun UIIconButton(
    icon: ImageVector,
    tooltip: String?,
    badgeItem: BadgeItem,
    modifier: Modifier,
    tint: Color,
    shape: Shape,
    onClick: (() -> Unit)?,
) = UIIconButton(IconSourceType.Icon(icon), tooltip, badgeItem, modifier, tint, shape, onClick)

@Composable
fun UIIconButton(
    drawable: DrawableResource,
    tooltip: String?,
    badgeItem: BadgeItem,
    modifier: Modifier,
    tint: Color,
    shape: Shape,
    onClick: (() -> Unit)?,
) = UIIconButton(IconSourceType.Drawable(drawable), tooltip, badgeItem, modifier, tint, shape, onClick)

@Composable
fun UIIconButton(
    bitmap: ImageBitmap,
    tooltip: String?,
    badgeItem: BadgeItem,
    modifier: Modifier,
    tint: Color,
    shape: Shape,
    onClick: (() -> Unit)?,
) = UIIconButton(IconSourceType.Bitmap(bitmap), tooltip, badgeItem, modifier, tint, shape, onClick)

/**
 * A 48dp touch target around a 24dp icon, with its badge; clickable only when [onClick] is given,
 * and with a tooltip on long press when [tooltip] is given.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun UIIconButton(
    source: IconSourceType,
    tooltip: String?,
    badgeItem: BadgeItem,
    modifier: Modifier,
    tint: Color,
    shape: Shape,
    onClick: (() -> Unit)?,
) {
    // The click is wrapped here, outside the button lambda, so the same wrapped click serves both
    // the bare button and the tooltip anchor.
    val click = onClick?.let { rememberPopClick(it) }
    // The button is a lambda so the same content can be drawn alone or handed to TooltipBox as its
    // anchor. The 12dp padding on each side of the 48dp box leaves 24dp for the icon: 48 − 2 × 12
    // = 24, and clip before clickable keeps the ripple inside the shape.
    val button: @Composable () -> Unit = {
        Box(
            modifier = modifier
                .size(48.dp)
                .clip(shape)
                .then(if (click != null) Modifier.clickable(onClick = click) else Modifier)
                .padding(12.dp),
            contentAlignment = Alignment.Center,
        ) {
            UIBadgeIcon(badgeItem) {
                // The tooltip text doubles as the icon's content description; with no tooltip
                // UIIcon gets null.
                UIIcon(icon = source, tint = tint, contentDescription = tooltip)
            }
        }
    }
    // A null tooltip skips TooltipBox entirely, so no tooltip state or position provider is
    // created.
    if (tooltip == null) {
        button()
    } else {
        TooltipBox(
            positionProvider = TooltipDefaults.rememberPlainTooltipPositionProvider(),
            tooltip = { PlainTooltip { Text(tooltip) } },
            state = rememberTooltipState(),
            content = button,
        )
    }
}
