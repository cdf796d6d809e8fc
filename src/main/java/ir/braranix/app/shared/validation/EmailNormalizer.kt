/*
 * Trims and lowercases an email, returning it only when it has at most 254 characters and matches
 * the pattern, otherwise null.
 */
package ir.braranix.app.shared.validation

object EmailNormalizer {
    private val pattern = Regex("^[a-z0-9._%+\\-]+@[a-z0-9\\-]+(\\.[a-z0-9\\-]+)*\\.[a-z]{2,}$")
    private const val MAX_LENGTH = 254

    fun normalize(raw: String): String? {
        // Lowercasing before matching lets the pattern list only lowercase ranges.
        val email = raw.trim().lowercase()
        if (email.length > MAX_LENGTH) return null
        if (!pattern.matches(email)) return null
        return email
    }
}
