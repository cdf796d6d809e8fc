/*
 * Draws a filled primary button in four overloads: one with text only, and three that also take
 * start and end icons given as IconSourceType, ImageVector or DrawableResource. Each overload
 * hands AppButton the same setup: the given shape, colors built with Material3 ButtonDefaults,
 * vertical-only content padding, and an enabled flag that is forced off while loading. Inside, the
 * loading flag replaces the label with AppLoadingView. Otherwise the overload draws an optional
 * start icon, the bold single-line text and an optional end icon, in that order, each tinted with
 * textColor.
 */
package ir.braranix.app.coreui.component.button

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
import ir.braranix.app.coreui.component.AppLoadingView
import ir.braranix.app.coreui.component.UISpacer
import ir.braranix.app.coreui.component.image.IconSourceType
import ir.braranix.app.coreui.component.image.UIIcon
import org.jetbrains.compose.resources.DrawableResource

/**
 * Text-only variant; it has no icon slots, so the label is never offset.
 */
@Composable
fun UIPrimaryButton(
    text: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    loading: Boolean = false,
    textColor: Color = MaterialTheme.colorScheme.onPrimary,
    color: Color = MaterialTheme.colorScheme.primary,
    shape: Shape = MaterialTheme.shapes.large,
    onClick: () -> Unit
) {
    // The button's enabled flag comes from both inputs, so enabled = true with loading = true
    // passes false to AppButton.
    AppButton(
        modifier = modifier,
        enabled = enabled && !loading,
        shape = shape,
        colors = ButtonDefaults.buttonColors(
            containerColor = color,
            disabledContainerColor = color,
            contentColor = textColor
        ),
        contentPadding = PaddingValues(
            vertical = 8.dp
        ),
        onClick = onClick,
        content = {
            if (loading) {
                // While loading, the loading view is the whole content, and no text or icon is
                // drawn.
                AppLoadingView()
            } else {
                // The color is set on the Text itself rather than taken from the button's content
                // color. When enabled is false it is textColor at alpha 0.5. With softWrap off and
                // maxLines = 1, a long label stays on one line instead of wrapping.
                Text(
                    modifier = Modifier
                        .padding(horizontal = 8.dp)
                        .wrapContentWidth(),
                    text = text,
                    color = if (enabled) textColor else textColor.copy(0.5f),
                    fontWeight = FontWeight.Bold,
                    softWrap = false,
                    maxLines = 1
                )
            }
        }
    )
}

/**
 * Variant whose start and end icons are IconSourceType values passed straight to UIIcon.
 */
@Composable
fun UIPrimaryButton(
    text: String,
    modifier: Modifier = Modifier,
    startIcon: IconSourceType? = null,
    endIcon: IconSourceType? = null,
    enabled: Boolean = true,
    loading: Boolean = false,
    textColor: Color = MaterialTheme.colorScheme.onPrimary,
    color: Color = MaterialTheme.colorScheme.primary,
    shape: Shape = MaterialTheme.shapes.large,
    onClick: () -> Unit

) {
    AppButton(
        modifier = modifier,
        enabled = enabled && !loading,
        shape = shape,
        colors = ButtonDefaults.buttonColors(
            containerColor = color,
            disabledContainerColor = color,
            contentColor = textColor
        ),
        contentPadding = PaddingValues(
            vertical = 8.dp
        ),
        onClick = onClick,
        content = {
            if (loading) {
                AppLoadingView()
            } else {
                // A start icon is framed by UISpacer(8) on both sides and drawn at 20dp, tinted
                // like the text.
                if (startIcon != null) {
                    UISpacer(8)
                    UIIcon(
                        icon = startIcon,
                        modifier = Modifier.size(20.dp),
                        tint = textColor
                    )
                    UISpacer(8)
                }
                // When a start icon is present, the padded label is shifted 10dp left with offset,
                // which moves where it is drawn but not the width it takes. With the 8dp
                // horizontal padding, the glyphs then begin 2dp before the label's measured slot,
                // closer to the icon.
                Text(
                    modifier = Modifier
                        .padding(
                            horizontal = 8.dp
                        )
                        .wrapContentWidth()
                        .offset(
                            x = if (startIcon != null) (-10).dp
                            else 0.dp
                        ),
                    text = text,
                    color = if (enabled) textColor else textColor.copy(0.5f),
                    fontWeight = FontWeight.Bold,
                    softWrap = false,
                    maxLines = 1
                )
            }
            if (endIcon != null) {
                // The end icon is checked after the loading branch rather than inside it, so a
                // non-null endIcon is drawn beside AppLoadingView while loading.
                UISpacer(8)
                // The -5dp offset is applied before size, so the 20dp icon is drawn 5dp left of
                // its measured slot, toward the label.
                UIIcon(
                    icon = endIcon,
                    modifier = Modifier
                        .offset(
                            x = (-5).dp
                        )
                        .size(20.dp),
                    tint = textColor
                )
                UISpacer(8)
            }
        }
    )
}

/**
 * Variant for ImageVector icons, with the same layout as the IconSourceType variant.
 */
@Composable
fun UIPrimaryButton(
    text: String,
    modifier: Modifier = Modifier,
    startIcon: ImageVector? = null,
    endIcon: ImageVector? = null,
    enabled: Boolean = true,
    loading: Boolean = false,
    textColor: Color = MaterialTheme.colorScheme.onPrimary,
    color: Color = MaterialTheme.colorScheme.primary,
    shape: Shape = MaterialTheme.shapes.large,
    onClick: () -> Unit

) {
    AppButton(
        modifier = modifier,
        enabled = enabled && !loading,
        shape = shape,
        colors = ButtonDefaults.buttonColors(
            containerColor = color,
            disabledContainerColor = color,
            contentColor = textColor
        ),
        contentPadding = PaddingValues(
            vertical = 8.dp
        ),
        onClick = onClick,
        content = {
            if (loading) {
                AppLoadingView()
            } else {
                // The start icon uses the same 20dp size and spacer framing, and its presence also
                // triggers the -10dp label offset below.
                if (startIcon != null) {
                    UISpacer(8)
                    UIIcon(
                        icon = startIcon,
                        modifier = Modifier.size(20.dp),
                        tint = textColor
                    )
                    UISpacer(8)
                }
                Text(
                    modifier = Modifier
                        .padding(
                            horizontal = 8.dp
                        )
                        .wrapContentWidth()
                        .offset(
                            x = if (startIcon != null) (-10).dp
                            else 0.dp
                        ),
                    text = text,
                    color = if (enabled) textColor else textColor.copy(0.5f),
                    fontWeight = FontWeight.Bold,
                    softWrap = false,
                    maxLines = 1
                )
                // Here the end icon sits inside the non-loading branch, so it is hidden while
                // loading, together with the label and start icon.
                if (endIcon != null) {
                    UISpacer(8)
                    UIIcon(
                        icon = endIcon,
                        modifier = Modifier
                            .offset(
                                x = (-5).dp
                            )
                            .size(20.dp),
                        tint = textColor
                    )
                    UISpacer(8)
                }
            }
        }
    )
}

/**
 * Variant for DrawableResource icons, passed to UIIcon under the icon parameter. The startDrawable
 * and endDrawable parameter names keep its calls apart from the other icon overloads.
 */
@Composable
fun UIPrimaryButton(
    text: String,
    modifier: Modifier = Modifier,
    startDrawable: DrawableResource? = null,
    endDrawable: DrawableResource? = null,
    enabled: Boolean = true,
    loading: Boolean = false,
    textColor: Color = MaterialTheme.colorScheme.onPrimary,
    color: Color = MaterialTheme.colorScheme.primary,
    shape: Shape = MaterialTheme.shapes.large,
    onClick: () -> Unit

) {
    AppButton(
        modifier = modifier,
        enabled = enabled && !loading,
        shape = shape,
        colors = ButtonDefaults.buttonColors(
            containerColor = color,
            disabledContainerColor = color,
            contentColor = textColor
        ),
        contentPadding = PaddingValues(
            vertical = 8.dp
        ),
        onClick = onClick,
        content = {
            if (loading) {
                AppLoadingView()
            } else {
                // The layout matches the other icon variants: spacer, 20dp tinted icon, spacer,
                // then the label offset by -10dp.
                if (startDrawable != null) {
                    UISpacer(8)
                    UIIcon(
                        icon = startDrawable,
                        modifier = Modifier.size(20.dp),
                        tint = textColor
                    )
                    UISpacer(8)
                }
                Text(
                    modifier = Modifier
                        .padding(
                            horizontal = 8.dp
                        )
                        .wrapContentWidth()
                        .offset(
                            x = if (startDrawable != null) (-10).dp
                            else 0.dp
                        ),
                    text = text,
                    color = if (enabled) textColor else textColor.copy(0.5f),
                    fontWeight = FontWeight.Bold,
                    softWrap = false,
                    maxLines = 1
                )
                // The end drawable is drawn only when not loading, with the same -5dp shift and
                // 20dp size as the other variants.
                if (endDrawable != null) {
                    UISpacer(8)
                    UIIcon(
                        icon = endDrawable,
                        modifier = Modifier
                            .offset(
                                x = (-5).dp
                            )
                            .size(20.dp),
                        tint = textColor
                    )
                    UISpacer(8)
                }
            }
        }
    )
}
