package ir.braranix.app.coreui.component

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import ir.braranix.app.coreui.component.textfield.otp.OtpTextField

/**
 * A code entry of [length] digit cells: [OtpTextField] under the name the screens use.
 */
@Composable
fun AppOtpInput(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    length: Int = 6,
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
