/*
 * Wraps UITextField as a password input whose masking is toggled by a trailing icon button. One
 * saveable visibility flag drives both the visual transformation and the icon, so a single tap
 * switches them together. The text itself stays owned by the caller through value and
 * onValueChange.
 */
package ir.braranix.app.coreui.component.textfield.password

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation

import ir.braranix.app.coreui.component.button.AppIconButton
import ir.braranix.app.coreui.component.image.UIIcon
import ir.braranix.app.coreui.component.textfield.UITextField
import ir.braranix.app.coreui.generated.resources.Res
import ir.braranix.app.coreui.generated.resources.fi_rr_eye
import ir.braranix.app.coreui.generated.resources.fi_rr_eye_crossed

@Composable
fun PasswordTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    title: String? = null,
    placeholder: String? = null,
    enabled: Boolean = true,
    isError: Boolean = false,
    errorText: String? = null,
    hasBackground: Boolean = true
) {
    // Starts masked; rememberSaveable keeps the choice across configuration changes such as
    // rotation, which plain remember would lose.
    var isVisible by rememberSaveable { mutableStateOf(false) }
    val keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done)
    // Only the displayed text changes here; onValueChange always receives the raw characters,
    // whichever branch is chosen.
    val visualTransformation = if (isVisible) VisualTransformation.None else PasswordVisualTransformation()

    UITextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        title = title,
        placeholder = placeholder,
        enabled = enabled,
        isError = isError,
        errorText = errorText,
        keyboardOptions = keyboardOptions,
        visualTransformation = visualTransformation,
        trailingIcon = {
            AppIconButton(onClick = { isVisible = !isVisible }) {
                // Shows the crossed eye while the text is visible and the plain eye while it is
                // masked, reading the same flag the transformation uses.
                UIIcon(
                    icon = if (isVisible) Res.drawable.fi_rr_eye_crossed else Res.drawable.fi_rr_eye
                )
            }
        },
        hasBackground = hasBackground
    )
}
