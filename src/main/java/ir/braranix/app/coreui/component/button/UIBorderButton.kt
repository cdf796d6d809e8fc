/*
 * Renders a bold single-line label inside AppOutlinedButton, through four overloads that differ in
 * which optional start and end icons they accept (none, IconSourceType, ImageVector or
 * DrawableResource) and in a few defaults. Each overload passes its colours, shape and border
 * straight to AppOutlinedButton and builds the content itself: an optional start icon between
 * spacers, then the title, then an optional end icon between spacers. A disabled button halves the
 * alpha of the title colour and of the default border colour, while the fill stays
 * backgroundColor. Nothing is shared between calls; every value comes from the parameters and the
 * current MaterialTheme.
 */
package ir.braranix.app.coreui.component.button

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ir.braranix.app.coreui.component.UISpacer
import ir.braranix.app.coreui.component.image.IconSourceType
import ir.braranix.app.coreui.component.image.UIIcon
import ir.braranix.app.coreui.designsystem.glass.appGlassBorderStroke
import org.jetbrains.compose.resources.DrawableResource

/**
 * Text-only variant. The default border reads enabled, which Kotlin allows because a default value
 * may use parameters declared before it, so a disabled button gets a surface-coloured stroke at
 * alpha 0.5.
 */
@Composable
fun UIBorderButton(
    title: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    textColor: Color = MaterialTheme.colorScheme.onBackground,
    backgroundColor: Color = MaterialTheme.colorScheme.background,
    shape: Shape = MaterialTheme.shapes.medium,
    border: BorderStroke = appGlassBorderStroke(
        width = 1.dp,
        color = MaterialTheme.colorScheme.surface.copy(alpha = if (enabled) 1f else .5f),
    ),
    onClick: () -> Unit,
) {
    // disabledContainerColor is set to backgroundColor so a disabled button keeps the same fill.
    // Content padding is vertical only (8dp), so all horizontal spacing comes from the Text's own
    // 8dp padding.
    AppOutlinedButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = shape,
        border = border,
        colors = ButtonDefaults.buttonColors(
            containerColor = backgroundColor,
            contentColor = textColor,
            disabledContainerColor = backgroundColor,
        ),
        contentPadding = PaddingValues(vertical = 8.dp),
    ) {
        // A plain choice made on each composition: enabled keeps textColor, and disabled uses the
        // same hue at alpha 0.5, which matches the dimmed default border.
        val animatedColor = if (enabled) {
            textColor
        } else {
            textColor.copy(alpha = .5f)
        }
        // softWrap false together with maxLines 1 keeps the title on one line, and
        // wrapContentWidth lets it keep its natural width instead of stretching.
        Text(
            text = title,
            modifier = Modifier
                .padding(horizontal = 8.dp)
                .wrapContentWidth(),
            color = animatedColor,
            fontWeight = FontWeight.Bold,
            softWrap = false,
            maxLines = 1,
        )
    }
}

/**
 * Variant with optional IconSourceType icons on either side. Unlike the text-only form, its
 * default fill is colorScheme.surface rather than background.
 */
@Composable
fun UIBorderButton(
    title: String,
    modifier: Modifier = Modifier,
    startIcon: IconSourceType? = null,
    endIcon: IconSourceType? = null,
    enabled: Boolean = true,
    textColor: Color = MaterialTheme.colorScheme.onBackground,
    backgroundColor: Color = MaterialTheme.colorScheme.surface,
    shape: Shape = MaterialTheme.shapes.medium,
    border: BorderStroke = appGlassBorderStroke(
        width = 1.dp,
        color = MaterialTheme.colorScheme.surface.copy(alpha = if (enabled) 1f else .5f),
    ),
    onClick: () -> Unit,
) {
    AppOutlinedButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = shape,
        border = border,
        colors = ButtonDefaults.buttonColors(
            containerColor = backgroundColor,
            contentColor = textColor,
            disabledContainerColor = backgroundColor,
        ),
        contentPadding = PaddingValues(vertical = 8.dp),
    ) {
        // The start icon is emitted only when one is given. It is framed by spacers on both sides,
        // sized 20dp and tinted with textColor.
        if (startIcon != null) {
            UISpacer(8)
            UIIcon(
                icon = startIcon,
                modifier = Modifier.size(20.dp),
                tint = textColor,
            )
            UISpacer(8)
        }
        val animatedColor = if (enabled) {
            textColor
        } else {
            textColor.copy(alpha = .5f)
        }
        // With a start icon the text is offset 10dp toward the start. Offset moves only the
        // drawing and not the layout, so the -10dp cancels the 8dp start padding and the glyphs
        // begin 2dp before the Text's measured box, while its measured width stays the same.
        Text(
            text = title,
            modifier = Modifier
                .padding(horizontal = 8.dp)
                .wrapContentWidth()
                .offset(if (startIcon != null) (-10).dp else 0.dp),
            color = animatedColor,
            fontWeight = FontWeight.Bold,
            softWrap = false,
            maxLines = 1,
        )
        // The end icon is drawn 5dp toward the start because offset comes before size in its
        // modifier chain. Its layout slot does not move, so the trailing spacer is still placed
        // after the unshifted position.
        if (endIcon != null) {
            UISpacer(8)
            UIIcon(
                icon = endIcon,
                modifier = Modifier.offset((-5).dp).size(20.dp),
                tint = textColor,
            )
            UISpacer(8)
        }
    }
}

/**
 * Same layout as the IconSourceType variant, but it takes ImageVector icons, names its label
 * parameter text and defaults the fill to colorScheme.background.
 */
@Composable
fun UIBorderButton(
    text: String,
    modifier: Modifier = Modifier,
    startIcon: ImageVector? = null,
    endIcon: ImageVector? = null,
    enabled: Boolean = true,
    textColor: Color = MaterialTheme.colorScheme.onBackground,
    backgroundColor: Color = MaterialTheme.colorScheme.background,
    shape: Shape = MaterialTheme.shapes.medium,
    border: BorderStroke = appGlassBorderStroke(
        width = 1.dp,
        color = MaterialTheme.colorScheme.surface.copy(alpha = if (enabled) 1f else .5f),
    ),
    onClick: () -> Unit,
) {
    AppOutlinedButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = shape,
        border = border,
        colors = ButtonDefaults.buttonColors(
            containerColor = backgroundColor,
            contentColor = textColor,
            disabledContainerColor = backgroundColor,
        ),
        contentPadding = PaddingValues(vertical = 8.dp),
    ) {
        if (startIcon != null) {
            UISpacer(8)
            UIIcon(
                icon = startIcon,
                modifier = Modifier.size(20.dp),
                tint = textColor,
            )
            UISpacer(8)
        }
        val animatedColor = if (enabled) {
            textColor
        } else {
            textColor.copy(alpha = .5f)
        }
        Text(
            text = text,
            modifier = Modifier
                .padding(horizontal = 8.dp)
                .wrapContentWidth()
                .offset(if (startIcon != null) (-10).dp else 0.dp),
            color = animatedColor,
            fontWeight = FontWeight.Bold,
            softWrap = false,
            maxLines = 1,
        )
        if (endIcon != null) {
            UISpacer(8)
            UIIcon(
                icon = endIcon,
                modifier = Modifier.offset((-5).dp).size(20.dp),
                tint = textColor,
            )
            UISpacer(8)
        }
    }
}

/**
 * DrawableResource variant with its own defaults: shape is ButtonDefaults.shape and the stroke
 * uses colorScheme.primary. border is nullable here, so a caller may pass null, and that null is
 * forwarded unchanged to AppOutlinedButton.
 */
@Composable
fun UIBorderButton(
    title: String,
    modifier: Modifier = Modifier,
    startDrawable: DrawableResource? = null,
    endDrawable: DrawableResource? = null,
    enabled: Boolean = true,
    textColor: Color = MaterialTheme.colorScheme.onBackground,
    backgroundColor: Color = MaterialTheme.colorScheme.surface,
    shape: Shape = ButtonDefaults.shape,
    border: BorderStroke? = appGlassBorderStroke(
        width = 1.dp,
        color = MaterialTheme.colorScheme.primary.copy(alpha = if (enabled) 1f else .5f),
    ),
    onClick: () -> Unit,
) {
    AppOutlinedButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = shape,
        border = border,
        colors = ButtonDefaults.buttonColors(
            containerColor = backgroundColor,
            contentColor = textColor,
            disabledContainerColor = backgroundColor,
        ),
        contentPadding = PaddingValues(vertical = 8.dp),
    ) {
        if (startDrawable != null) {
            UISpacer(8)
            UIIcon(
                icon = startDrawable,
                modifier = Modifier.size(20.dp),
                tint = textColor,
            )
            UISpacer(8)
        }
        val animatedColor = if (enabled) {
            textColor
        } else {
            textColor.copy(alpha = .5f)
        }
        // The offset depends on startDrawable, so the -10dp shift applies only when a leading
        // drawable and its spacers are present.
        Text(
            text = title,
            modifier = Modifier
                .padding(horizontal = 8.dp)
                .wrapContentWidth()
                .offset(if (startDrawable != null) (-10).dp else 0.dp),
            color = animatedColor,
            fontWeight = FontWeight.Bold,
            softWrap = false,
            maxLines = 1,
        )
        if (endDrawable != null) {
            UISpacer(8)
            UIIcon(
                icon = endDrawable,
                modifier = Modifier.offset((-5).dp).size(20.dp),
                tint = textColor,
            )
            UISpacer(8)
        }
    }
}
