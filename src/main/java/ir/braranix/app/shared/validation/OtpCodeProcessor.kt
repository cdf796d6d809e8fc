/*
 * Normalizes OTP input digits, then truncates to the code length, e.g. '1234567' becomes '12345'.
 */
package ir.braranix.app.shared.validation

class OtpCodeProcessor {
    fun process(raw: String): String =
        OtpCodeFormat.normalize(raw).take(OtpCodeFormat.LENGTH)
}
