/*
 * Builds the app's standard text input on OutlinedTextField. Optional strings become Text slots,
 * and the shape and base colours come from UITextFieldDefaults. hasBackground decides whether the
 * container is filled or keeps the default.
 */
package ir.braranix.app.coreui.component.textfield

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.VisualTransformation
import ir.braranix.app.coreui.theme.AppColors

/**
 * Outlined single-line field with an optional [title] label, [placeholder] and [errorText] shown
 * under it while [isError]. With [hasBackground] the field is filled with the surface colour.
 */
@Composable
fun UITextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    title: String? = null,
    placeholder: String? = null,
    enabled: Boolean = true,
    isError: Boolean = false,
    errorText: String? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    trailingIcon: (@Composable () -> Unit)? = null,
    hasBackground: Boolean = true,
) {
    // Read once per composition and used below, either as it is or as the base that copy
    // overrides.
    val colors = UITextFieldDefaults.colors()
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        enabled = enabled,
        singleLine = true,
        label = title?.let { { Text(it) } },
        placeholder = placeholder?.let { { Text(it) } },
        trailingIcon = trailingIcon,
        isError = isError,
        supportingText = if (isError && errorText != null) ({ Text(errorText) }) else null,
        visualTransformation = visualTransformation,
        keyboardOptions = keyboardOptions,
        shape = UITextFieldDefaults.Shape,
        colors = if (hasBackground) colors.copy(
            focusedContainerColor = AppColors.surface,
            unfocusedContainerColor = AppColors.surface,
            disabledContainerColor = AppColors.surface.copy(alpha = 0.6f),
            errorContainerColor = AppColors.surface,
        ) else colors,
    )
}
