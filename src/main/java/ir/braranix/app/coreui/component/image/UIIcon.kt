package ir.braranix.app.coreui.component.image

import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.painterResource

/**
 * With a null source nothing is emitted, so the modifier's size and padding take no layout space
 * either.
 */
@Composable
fun UIIcon(
    icon: IconSourceType?,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current,
    contentDescription: String? = null,
) {
    // Nothing is drawn without an icon source.
    if (icon == null) return
    Icon(
        painter = icon.toPainter(),
        contentDescription = contentDescription,
        modifier = modifier,
        tint = tint,
    )
}


/**
 * Composable because painterResource and rememberVectorPainter must run in composition. The when
 * has no else branch, so adding an IconSourceType case fails to compile until it is mapped here.
 */
@Composable
@OptIn(ExperimentalResourceApi::class)
private fun IconSourceType.toPainter(): Painter = when(this) {
    is IconSourceType.Drawable -> painterResource(drawable)
    is IconSourceType.Icon -> rememberVectorPainter(icon)
    is IconSourceType.Bitmap -> BitmapPainter(bitmap)
}

/**
 * Composes an icon with the given [icon], [modifier], [tint] and [contentDescription].
 *
 * @param icon The compose resources DrawableResource to draw.
 * @param modifier The optional [Modifier].
 * @param tint The optional tint.
 * @param contentDescription The optional content description.
 */
@OptIn(ExperimentalResourceApi::class)
@Composable
fun UIIcon(
    icon: DrawableResource,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current,
    contentDescription: String? = null
) {
    // tint is passed by position, which compiles only while every earlier argument sits in Icon's
    // own parameter order.
    Icon(painter = painterResource(icon), contentDescription = contentDescription, modifier = modifier, tint)
}

/**
 * Composes an icon with the given [icon], [modifier], [tint] and [contentDescription].
 *
 * @param icon The [ImageVector] to draw.
 * @param modifier The optional [Modifier].
 * @param tint The optional tint.
 * @param contentDescription The optional content description.
 */
@OptIn(ExperimentalResourceApi::class)
@Composable
fun UIIcon(
    icon: ImageVector,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current,
    contentDescription: String? = null
) {
    Icon(imageVector = icon, contentDescription = contentDescription, modifier = modifier, tint)
}

/**
 * Composes an icon with the given [bitmap], [modifier], [tint] and [contentDescription].
 *
 * @param bitmap The [ImageBitmap] to draw.
 * @param modifier The optional [Modifier].
 * @param tint The optional tint.
 * @param contentDescription The optional content description.
 */
@OptIn(ExperimentalResourceApi::class)
@Composable
fun UIIcon(
    bitmap: ImageBitmap,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current,
    contentDescription: String? = null
) {
    // The default tint recolors the whole bitmap with the content color; pass Color.Unspecified to
    // keep its own colors.
    Icon(bitmap = bitmap, contentDescription = contentDescription, modifier = modifier, tint)
}
