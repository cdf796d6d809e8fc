/*
 * Immutable snapshot of one attempt; code stays null until accepted.
 */
package ir.braranix.app.coreui.component.textfield.otp

data class SmsCodeAutofillSession(
    val id: Long,
    val phoneNumber: String,
    val code: String? = null
)
