/*
 * Wraps the Material 3 Switch so every toggle uses AppColors. When checked, it draws a
 * background-coloured thumb on the accent track. When unchecked, it draws a secondary-text thumb
 * on a surface-variant track with an outline border.
 */
package ir.braranix.app.coreui.component.selection

import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import ir.braranix.app.coreui.theme.AppColors

/**
 * An on/off switch in the app's colours.
 */
@Composable
fun AppSwitch(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // Colours not named here, including every disabled colour, keep their SwitchDefaults values.
    Switch(
        checked = checked,
        onCheckedChange = onCheckedChange,
        modifier = modifier,
        enabled = enabled,
        colors = SwitchDefaults.colors(
            checkedThumbColor = AppColors.background,
            checkedTrackColor = AppColors.accent,
            uncheckedThumbColor = AppColors.textSecondary,
            uncheckedTrackColor = AppColors.surfaceVariant,
            uncheckedBorderColor = AppColors.outline,
        ),
    )
}
