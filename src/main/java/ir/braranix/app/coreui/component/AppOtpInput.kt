/*
 * Passes every argument unchanged to OtpTextField, with value and onValueChange becoming code and
 * onCodeChange, so the shown code comes only from the caller's value.
 */
package ir.braranix.app.coreui.component

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import ir.braranix.app.coreui.component.textfield.otp.OtpTextField
import ir.braranix.app.shared.validation.OtpCodeFormat

/**
 * A code entry of [length] cells (by default the login code's): [OtpTextField] under the name the screens use.
 */
@Composable
fun AppOtpInput(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    length: Int = OtpCodeFormat.LENGTH,
    isError: Boolean = false,
) {
    OtpTextField(
        code = value,
        onCodeChange = onValueChange,
        modifier = modifier,
        length = length,
        isError = isError,
    )
}
