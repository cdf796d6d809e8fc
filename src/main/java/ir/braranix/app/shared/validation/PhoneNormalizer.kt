/*
 * Converts Iranian mobile input to '+98' E.164 form by stripping spaces, dashes and one country or
 * trunk prefix, then requiring ten digits starting with 9.
 */
package ir.braranix.app.shared.validation

object PhoneNormalizer {
    private val nationalNumber = Regex("^9\\d{9}$")

    fun toE164(raw: String): String? {
        var cleaned = normalizeDigitsToAscii(raw).filterNot { it == ' ' || it == '-' }
        cleaned = when {
            cleaned.startsWith("+98") -> cleaned.removePrefix("+98")
            cleaned.startsWith("0098") -> cleaned.removePrefix("0098")
            // The length guard stops a bare national number like 9812345678 from losing its
            // leading 98.
            cleaned.startsWith("98") && cleaned.length == 12 -> cleaned.removePrefix("98")
            // For example, '0912-345-6789' becomes '9123456789' and returns '+989123456789'.
            cleaned.startsWith("0") -> cleaned.removePrefix("0")
            else -> cleaned
        }
        return if (nationalNumber.matches(cleaned)) "+98$cleaned" else null
    }
}
