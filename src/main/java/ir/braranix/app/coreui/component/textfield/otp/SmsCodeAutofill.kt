/*
 * Wraps one shared controller in top-level functions that open or cancel autofill for a phone
 * number. A composable effect re-runs on each session change and hands a received code to the
 * caller once. A parser pulls a single six-digit code out of message text, accepting Persian and
 * Arabic-Indic digits too.
 */
package ir.braranix.app.coreui.component.textfield.otp

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState

/**
 * Single instance used by the wrappers below and returned by getSmsCodeAutofill, so binding and
 * session state are shared process-wide.
 */
private val smsCodeAutofill = SmsCodeAutofillController()

suspend fun prepareSmsCodeAutofill(phoneNumber: String) {
    smsCodeAutofill.prepare(phoneNumber)
}

fun cancelSmsCodeAutofill(phoneNumber: String) {
    smsCodeAutofill.cancel(phoneNumber)
}

@Composable
fun SmsCodeAutofillEffect(
    phoneNumber: String,
    enabled: Boolean = true,
    onCodeReceived: (String) -> Unit
) {
    val session by smsCodeAutofill.session.collectAsState()
    // Lets the effect call the latest lambda without restarting when only the callback changes.
    val currentOnCodeReceived = rememberUpdatedState(onCodeReceived)

    // Keying on session relaunches the effect after accept stores a code, so consume is retried
    // then.
    LaunchedEffect(session, phoneNumber, enabled) {
        if (!enabled) {
            return@LaunchedEffect
        }

        // consume clears the session once it returns a code, so the callback fires only once per
        // code.
        val code = smsCodeAutofill.consume(phoneNumber) ?: return@LaunchedEffect
        currentOnCodeReceived.value(code)
    }
}

fun getSmsCodeAutofill(): SmsCodeAutofillController {
    return smsCodeAutofill
}

fun extractSmsVerificationCode(message: String): String? {
    // Extended Arabic-Indic (Persian) and Arabic-Indic digits become ASCII digits
    val normalizedMessage = buildString(message.length) {
        message.forEach { character ->
            append(
                when (character.code) {
                    in 0x06F0..0x06F9 -> character.code - 0x06F0 + '0'.code
                    in 0x0660..0x0669 -> character.code - 0x0660 + '0'.code
                    else -> character.code
                }.toChar()
            )
        }
    }

    // The lookarounds reject longer digit runs, so "1234567" gives null; "123456 again 123456"
    // gives 123456, while two different six-digit codes give null.
    return Regex("(?<![0-9])[0-9]{6}(?![0-9])")
        .findAll(normalizedMessage)
        .map { match -> match.value }
        .distinct()
        .toList()
        .singleOrNull()
}
