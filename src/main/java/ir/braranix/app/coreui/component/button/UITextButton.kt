/*
 * Builds a bold, single-line text button whose optional leading and trailing icons share the text
 * color. The four public UITextButton overloads differ only in how icons are supplied: none,
 * IconSourceType, ImageVector or DrawableResource. Each overload turns a non-null icon into a
 * composable lambda that draws UIIcon tinted with textColor, leaves a null icon as a null lambda,
 * and passes everything to the private UITextButtonBody. That body hands the click handler, the
 * enabled state, the medium theme shape, the colors and the horizontal padding (paddingHorizontal
 * read as dp, default 16) to AppTextButton, and supplies the icon, text and icon sequence as its
 * content.
 */
package ir.braranix.app.coreui.component.button

import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ir.braranix.app.coreui.component.UISpacer
import ir.braranix.app.coreui.component.image.IconSourceType
import ir.braranix.app.coreui.component.image.UIIcon
import org.jetbrains.compose.resources.DrawableResource

/**
 * نسخه پایه — بدون آیکن
 * @param text متن دکمه
 * @param enable فعال/غیرفعال
 * @param paddingHorizontal padding افقی
 * @param textColor رنگ متن
 */
@Composable
fun UITextButton(
    text: String,
    enable: Boolean = true,
    modifier: Modifier = Modifier,
    paddingHorizontal: Int = 16,
    textColor: Color = MaterialTheme.colorScheme.primary,
    onClick: () -> Unit
) = UITextButtonBody(
    text = text,
    enabled = enable,
    modifier = modifier,
    paddingHorizontal = paddingHorizontal,
    textColor = textColor,
    onClick = onClick
)

/**
 * نسخه با دو آیکن IconSourceType
 */
@Composable
fun UITextButton(
    text: String,
    enable: Boolean = true,
    modifier: Modifier = Modifier,
    paddingHorizontal: Int = 16,
    textColor: Color = MaterialTheme.colorScheme.primary,
    startIcon: IconSourceType? = null,
    endIcon: IconSourceType? = null,
    onClick: () -> Unit
) = UITextButtonBody(
    text = text,
    enabled = enable,
    modifier = modifier,
    paddingHorizontal = paddingHorizontal,
    textColor = textColor,
    onClick = onClick,
    start = startIcon?.let { { UIIcon(it, tint = textColor) } },
    end = endIcon?.let { { UIIcon(it, tint = textColor) } }
)

/**
 * نسخه با ImageVector
 */
@Composable
fun UITextButton(
    text: String,
    enable: Boolean = true,
    modifier: Modifier = Modifier,
    paddingHorizontal: Int = 16,
    textColor: Color = MaterialTheme.colorScheme.primary,
    startIcon: ImageVector? = null,
    endIcon: ImageVector? = null,
    onClick: () -> Unit
) = UITextButtonBody(
    text = text,
    enabled = enable,
    modifier = modifier,
    paddingHorizontal = paddingHorizontal,
    textColor = textColor,
    onClick = onClick,
    start = startIcon?.let { { UIIcon(it, tint = textColor) } },
    end = endIcon?.let { { UIIcon(it, tint = textColor) } }
)

/**
 * نسخه با DrawableResource
 */
@Composable
fun UITextButton(
    text: String,
    enable: Boolean = true,
    modifier: Modifier = Modifier,
    paddingHorizontal: Int = 16,
    textColor: Color = MaterialTheme.colorScheme.primary,
    startDrawable: DrawableResource? = null,
    endDrawable: DrawableResource? = null,
    onClick: () -> Unit
) = UITextButtonBody(
    text = text,
    enabled = enable,
    modifier = modifier,
    paddingHorizontal = paddingHorizontal,
    textColor = textColor,
    onClick = onClick,
    start = startDrawable?.let { { UIIcon(it, tint = textColor) } },
    end = endDrawable?.let { { UIIcon(it, tint = textColor) } }
)

/**
 * بدنه مشترک
 */
@Composable
private fun UITextButtonBody(
    text: String,
    enabled: Boolean,
    modifier: Modifier,
    paddingHorizontal: Int,
    textColor: Color,
    onClick: () -> Unit,
    start: (@Composable () -> Unit)? = null,
    end: (@Composable () -> Unit)? = null
) = AppTextButton(
    onClick = onClick,
    modifier = modifier,
    enabled = enabled,
    shape = MaterialTheme.shapes.medium,
    colors = ButtonDefaults.textButtonColors(
        contentColor = textColor,
        // disabled text keeps the text color at 30% of its alpha
        disabledContentColor = textColor.copy(alpha = textColor.alpha * 0.3f)
    ),
    contentPadding = PaddingValues(horizontal = paddingHorizontal.dp)
) {
    // The start slot and its 8 spacer are emitted only when a start icon was given, so a button
    // without a leading icon shows no leading gap before the text.
    start?.let {
        it()
        UISpacer(8)
    }

    // softWrap false and maxLines 1 keep the label on one line; when it is wider than the space it
    // gets, basicMarquee scrolls it instead of wrapping, and Int.MAX_VALUE iterations keep the
    // scrolling repeating rather than stopping after a few passes.
    Text(
        text = text,
        modifier = Modifier
            .wrapContentWidth()
            .basicMarquee(iterations = Int.MAX_VALUE),
        fontWeight = FontWeight.Bold,
        softWrap = false,
        maxLines = 1,
        style = MaterialTheme.typography.bodyLarge
    )

    // Here the spacer comes before the icon, mirroring the start slot, so the 8 gap always sits
    // between the text and the icon and is left out entirely when no end icon was given.
    end?.let {
        UISpacer(8)
        it()
    }
}
