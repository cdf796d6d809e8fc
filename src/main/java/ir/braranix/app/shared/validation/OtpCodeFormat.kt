/*
 * Holds the OTP length and decides whether typed input, once digit-normalized, is exactly that
 * many digits.
 */
package ir.braranix.app.shared.validation

object OtpCodeFormat {
    const val LENGTH = 5

    fun isComplete(rawDigits: String): Boolean {
        val normalized = normalizeDigitsToAscii(rawDigits)
        // For example, '12 34' has five characters but fails because the space is not a digit.
        return normalized.length == LENGTH && normalized.all { it.isDigit() }
    }

    /** Normalizes Persian and Arabic-Indic digits to ASCII. */
    fun normalize(rawDigits: String): String = normalizeDigitsToAscii(rawDigits)
}
