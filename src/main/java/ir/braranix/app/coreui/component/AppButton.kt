/*
 * Provides the app's shared Compose buttons: a gradient primary button with a loading state,
 * outlined, secondary and text variants built on Material 3, and a circular icon button with one
 * overload for drawable resources and one for vector images. Every button passes its onClick
 * through rememberPopClick before giving it to clickable or the Material button. Colors come from
 * AppColors, and shapes come from MaterialTheme.shapes.large, except the icon buttons, which use
 * CircleShape.
 */
package ir.braranix.app.coreui.component

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import ir.braranix.app.coreui.sound.rememberPopClick
import ir.braranix.app.coreui.theme.AppColors
import org.jetbrains.compose.resources.DrawableResource

/**
 * Shared brush for the primary button's active state, running left to right from accentSoft to
 * accent.
 */
val AppAccentGradient: Brush = Brush.horizontalGradient(
    listOf(AppColors.accentSoft, AppColors.accent)
)

@Composable
fun AppPrimaryButton(
    text: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    loading: Boolean = false,
    onClick: () -> Unit
) {
    // Loading counts as inactive, so taps cannot fire onClick while the spinner shows; for
    // example, enabled=true with loading=true gives isActive=false, which disables clickable and
    // selects the faded brush.
    val isActive = enabled && !loading
    // Inactive state uses a flat, half-transparent accent instead of the gradient
    val brush = if (isActive) {
        AppAccentGradient
    } else {
        // Both stops are the same color, so this renders as a solid fill while keeping the same
        // Brush type as the active branch.
        Brush.horizontalGradient(
            listOf(AppColors.accent.copy(alpha = 0.5f), AppColors.accent.copy(alpha = 0.5f))
        )
    }
    // Height is fixed at 54.dp, and width comes from the caller's modifier.
    Box(
        modifier = modifier
            .height(54.dp)
            .background(brush, MaterialTheme.shapes.large)
            .clickable(enabled = isActive, onClick = rememberPopClick(onClick)),
        contentAlignment = Alignment.Center
    ) {
        Row(
            modifier = Modifier.wrapContentWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The spinner replaces the label instead of sitting beside it, and both use the
            // background color to contrast with the accent fill.
            if (loading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(22.dp),
                    color = AppColors.background
                )
            } else {
                Text(
                    text = text,
                    color = AppColors.background,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

@Composable
fun AppOutlinedButton(
    text: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // At 48.dp this is shorter than the 54.dp primary and secondary buttons, and it keeps
    // Material's default outlined colors and border.
    OutlinedButton(
        onClick = rememberPopClick(onClick),
        modifier = modifier.height(48.dp),
        shape = MaterialTheme.shapes.large
    ) {
        Text(text)
    }
}

@Composable
fun AppSecondaryButton(
    text: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    // Matches AppPrimaryButton's 54.dp height; when disabled only the text fades, because the 1.dp
    // outline border is fixed regardless of enabled.
    OutlinedButton(
        onClick = rememberPopClick(onClick),
        modifier = modifier.height(54.dp),
        enabled = enabled,
        shape = MaterialTheme.shapes.large,
        colors = ButtonDefaults.outlinedButtonColors(
            contentColor = AppColors.text,
            disabledContentColor = AppColors.textSecondary.copy(alpha = 0.5f)
        ),
        border = BorderStroke(1.dp, AppColors.outline),
        contentPadding = PaddingValues(horizontal = 24.dp)
    ) {
        Text(text, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
fun AppTextActionButton(
    text: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    TextButton(
        onClick = rememberPopClick(onClick),
        modifier = modifier,
        enabled = enabled
    ) {
        // The explicit color overrides the TextButton's content color, so the disabled look comes
        // from this half-alpha choice rather than from Material's defaults.
        Text(
            text,
            color = if (enabled) AppColors.textSecondary else AppColors.textSecondary.copy(alpha = 0.5f)
        )
    }
}

/**
 * Drawable-resource overload drawn through AppIcon; apart from that call it matches the
 * ImageVector overload below, so style changes must be made in both, and neither takes an enabled
 * flag.
 */
@Composable
fun AppIconPillButton(
    icon: DrawableResource,
    modifier: Modifier = Modifier,
    size: Dp = 40.dp,
    filled: Boolean = true,
    tint: Color = AppColors.text,
    contentDescription: String? = null,
    onClick: () -> Unit
) {
    // The Box is size by size, so the default 40.dp gives an 18.dp icon.
    Box(
        modifier = modifier
            .size(size)
            .then(
                if (filled) {
                    Modifier
                        .background(AppColors.surface.copy(alpha = 0.6f), CircleShape)
                        .border(1.dp, AppColors.outline, CircleShape)
                } else {
                    Modifier
                }
            )
            .clickable(onClick = rememberPopClick(onClick)),
        contentAlignment = Alignment.Center
    ) {
        // Icon takes 45% of the pill size
        AppIcon(icon, Modifier.size(size * 0.45f), tint, contentDescription)
    }
}

/**
 * Vector overload that draws with Material's Icon directly.
 */
@Composable
fun AppIconPillButton(
    icon: ImageVector,
    modifier: Modifier = Modifier,
    size: Dp = 40.dp,
    filled: Boolean = true,
    tint: Color = AppColors.text,
    contentDescription: String? = null,
    onClick: () -> Unit
) {
    Box(
        modifier = modifier
            .size(size)
            .then(
                if (filled) {
                    Modifier
                        .background(AppColors.surface.copy(alpha = 0.6f), CircleShape)
                        .border(1.dp, AppColors.outline, CircleShape)
                } else {
                    Modifier
                }
            )
            .clickable(onClick = rememberPopClick(onClick)),
        contentAlignment = Alignment.Center
    ) {
        // Icon takes 45% of the pill size
        Icon(
            imageVector = icon,
            contentDescription = contentDescription,
            modifier = Modifier.size(size * 0.45f),
            tint = tint
        )
    }
}
