/*
 * Renders one settings-list row as a Compose Row: an optional leading icon, a text column with the
 * title and optional value, then the caller's trailing content and an optional pill badge. The
 * enabled flag controls both a shared alpha on the icon and text colors and whether the click
 * modifier is attached. Clicks pass through rememberPopClick before reaching the caller's handler.
 */
package ir.braranix.app.coreui.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp

import ir.braranix.app.coreui.sound.rememberPopClick
import ir.braranix.app.coreui.theme.AppColors

import org.jetbrains.compose.resources.DrawableResource

/**
 * One row of a settings list: optional [icon], [title] (+ optional [value]),
 * an optional [trailing] slot and, when [onClick] is given and the row is
 * [enabled], the whole row is tappable. [badge] draws a small pill chip at
 * the end of the row. [titleColor] sets the title's color.
 */
@Composable
fun AppSettingsRow(
    title: String,
    modifier: Modifier = Modifier,
    icon: DrawableResource? = null,
    value: String? = null,
    badge: String? = null,
    enabled: Boolean = true,
    titleColor: Color = AppColors.text,
    onClick: (() -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
) {
    // Disabled rows dim the icon, title and value to 45% alpha. The badge ignores this alpha and
    // keeps full color.
    val alpha = if (enabled) 1f else 0.45f
    // The row is clickable only when it is enabled and a handler exists, so a disabled or
    // handler-less row gets no click semantics or ripple.
    val clickMod = if (enabled && onClick != null) Modifier.clickable(onClick = rememberPopClick(onClick)) else Modifier
    // Because clickMod is applied before padding, the 4 dp horizontal and 14 dp vertical padding
    // is part of the tap area.
    Row(
        modifier = modifier.fillMaxWidth().then(clickMod).padding(horizontal = 4.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            AppIcon(icon, Modifier.size(20.dp), AppColors.textSecondary.copy(alpha = alpha))
        }
        // weight(1f) gives the text column all width left over by the icon, trailing slot and
        // badge, which pushes those to the row's end.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.bodyLarge,
                color = titleColor.copy(alpha = alpha),
            )
            if (value != null) {
                // The value is forced left-to-right and start-aligned, so its characters keep
                // left-to-right order even inside a right-to-left layout.
                Text(
                    text = value,
                    style = MaterialTheme.typography.bodySmall.copy(
                        textDirection = TextDirection.Ltr,
                        textAlign = TextAlign.Start,
                    ),
                    color = AppColors.textSecondary.copy(alpha = alpha),
                )
            }
        }
        // Trailing content is placed before the badge when both are given.
        trailing?.invoke()
        if (badge != null) {
            // RoundedCornerShape(50) means 50 percent corners, which gives a fully rounded pill at
            // any badge width.
            Surface(
                shape = RoundedCornerShape(50),
                color = AppColors.surfaceVariant,
            ) {
                Text(
                    text = badge,
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                    style = MaterialTheme.typography.labelSmall,
                    color = AppColors.textSecondary,
                )
            }
        }
    }
}
