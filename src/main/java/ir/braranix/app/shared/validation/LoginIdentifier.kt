/*
 * Canonicalizes login input by trying a phone number first and an email only when allowEmail is
 * true, which defaults to off.
 */
package ir.braranix.app.shared.validation

object LoginIdentifier {
    const val EMAIL_LOGIN_ENABLED = false

    fun normalize(raw: String, allowEmail: Boolean = EMAIL_LOGIN_ENABLED): String? =
        PhoneNormalizer.toE164(raw)
            ?: if (allowEmail) EmailNormalizer.normalize(raw) else null

    /**
     * Phone results from PhoneNormalizer always begin with '+98'.
     */
    fun isPhone(normalized: String): Boolean = normalized.startsWith("+")
}
