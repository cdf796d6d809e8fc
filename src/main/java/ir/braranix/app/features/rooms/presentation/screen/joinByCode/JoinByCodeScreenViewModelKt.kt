package ir.braranix.app.features.rooms.presentation.screen.joinByCode

import java.util.Locale

/**
 * Rules:
 * - uppercase
 * - drop anything that is not alphanumeric
 * - drop ambiguous glyphs (O, 0, I, 1)
 * - cap to [CODE_LENGTH]
 */
private const val CODE_LENGTH = 6
private val DISALLOWED_CHARS = setOf('O', '0', 'I', '1')

internal fun sanitizeCode(raw: String): String {
    val upper = raw.uppercase()
    // isLetterOrDigit is Unicode-aware, so non-Latin letters and digits also pass this filter.
    val filtered = upper.filter { ch ->
        ch.isLetterOrDigit() && ch !in DISALLOWED_CHARS
    }
    return filtered.take(CODE_LENGTH)
}
