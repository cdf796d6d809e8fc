/*
 * Wraps the Material 3 OutlinedTextField in the app's colors and medium shape, while the caller
 * keeps the text state through value and onValueChange. The ltr flag drives three linked choices:
 * the text style merged onto bodyLarge, the visual transformation, and whether the placeholder
 * string goes through toPersianDigits. The placeholder reuses inputStyle so that it lines up the
 * same way as typed text.
 */
package ir.braranix.app.coreui.component

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import ir.braranix.app.coreui.theme.AppColors

/**
 * Canonical outlined text field with a flat surface fill.
 *
 * Set [ltr] for left-to-right input (e.g. numeric fields): the text is right-aligned
 * with LTR direction, and digits in the value and placeholder are shown as Persian digits.
 */
@Composable
fun AppTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier.fillMaxWidth(),
    placeholder: String? = null,
    isError: Boolean = false,
    enabled: Boolean = true,
    singleLine: Boolean = true,
    leadingIcon: @Composable (() -> Unit)? = null,
    trailingIcon: @Composable (() -> Unit)? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    ltr: Boolean = false,
) {
    val baseStyle = MaterialTheme.typography.bodyLarge
    // merge overrides only alignment and direction when ltr is set; merging TextStyle.Default in
    // the other branch leaves bodyLarge as it is.
    val inputStyle = baseStyle.merge(
        if (ltr) {
            TextStyle(textAlign = TextAlign.Right, textDirection = TextDirection.Ltr)
        } else {
            TextStyle.Default
        },
    )

    // A VisualTransformation changes only what is drawn, so onValueChange still receives the raw
    // typed string, not the transformed one.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        enabled = enabled,
        singleLine = singleLine,
        isError = isError,
        textStyle = inputStyle,
        visualTransformation = if (ltr) PersianDigitsTransformation else VisualTransformation.None,
        placeholder = placeholder?.let {
            {
                // The placeholder lambda is built only when placeholder is non-null, so null
                // leaves the slot empty. It takes inputStyle so an ltr placeholder gets the same
                // right alignment as the input, drawn at 0.6 alpha of the secondary color.
                Text(
                    text = if (ltr) it.toPersianDigits() else it,
                    color = AppColors.textSecondary.copy(alpha = 0.6f),
                    style = inputStyle,
                )
            }
        },
        leadingIcon = leadingIcon,
        trailingIcon = trailingIcon,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        shape = MaterialTheme.shapes.medium,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = AppColors.text,
            unfocusedTextColor = AppColors.text,
            focusedContainerColor = AppColors.surface,
            unfocusedContainerColor = AppColors.surface,
            disabledContainerColor = AppColors.surface.copy(alpha = 0.6f),
            cursorColor = AppColors.accent,
            focusedBorderColor = AppColors.accent,
            unfocusedBorderColor = AppColors.outline,
        ),
    )
}
