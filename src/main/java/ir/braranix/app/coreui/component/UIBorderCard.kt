/*
 * Renders a card: caller content is laid out in a Column inside AppSurface, which is given the
 * chosen shape, background and shadow elevation. An optional glass border and outer padding wrap
 * the surface, and the Column becomes clickable only when onClick is given.
 */
package ir.braranix.app.coreui.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import ir.braranix.app.coreui.component.surface.AppSurface
import ir.braranix.app.coreui.designsystem.glass.appGlassBorder

@Composable
fun UIBorderCard(
    modifier: Modifier = Modifier,
    backgroundColor: Color = MaterialTheme.colorScheme.surface,
    borderColor: Color = MaterialTheme.colorScheme.outlineVariant,
    elevation: Dp = 0.dp,
    onClick: (() -> Unit)? = null,
    paddingValue: Dp = 8.dp,
    borderWidth: Dp = 1.dp,
    shape: androidx.compose.foundation.shape.CornerBasedShape =
        MaterialTheme.shapes.medium,
    verticalArrangement: Arrangement.Vertical = Arrangement.Center,
    horizontalAlignment: Alignment.Horizontal = Alignment.CenterHorizontally,
    content: @Composable ColumnScope.() -> Unit
) {

    // The outer padding only applies when a border is drawn
    val borderModifier =
        if (borderWidth > 0.dp) {
            // Padding comes before the border in the chain, so with the defaults the border sits
            // 8dp inside the caller's bounds, drawn at 1dp.
            modifier.padding(paddingValue).appGlassBorder(
                width = borderWidth,
                color = borderColor,
                shape = shape
            )
        } else {
            // A zero or negative borderWidth skips both the border and paddingValue, and
            // padding(0.dp) adds no space.
            modifier.padding(0.dp)
        }

    // The elevation parameter feeds only shadowElevation, and tonal elevation is fixed at 0.dp.
    AppSurface(
        modifier = borderModifier,
        shape = shape,
        color = backgroundColor,
        tonalElevation = 0.dp,
        shadowElevation = elevation
    ) {
        Column(
            modifier =
                if (onClick != null) {
                    // Clipping before clickable keeps the press feedback inside the shape. Because
                    // padding(16.dp) follows clickable, the whole inset area responds to taps.
                    // remember(onClick) keeps the same wrapper lambda until onClick changes.
                    Modifier
                        .clip(shape)
                        .clickable(onClick = remember(onClick) { { onClick() } })
                        .padding(16.dp)
                } else {
                    Modifier.padding(16.dp)
                },
            verticalArrangement = verticalArrangement,
            horizontalAlignment = horizontalAlignment,
            content = content
        )
    }
}
