/*
 * Rewrites each character in two ten-code-point ranges to ASCII digits and keeps every other
 * character unchanged.
 */
package ir.braranix.app.shared.validation

internal fun normalizeDigitsToAscii(input: String): String =
    input.map { ch ->
        when (ch.code) {
            in 1776..1785 -> ch - (1776 - 48)
            in 1632..1641 -> ch - (1632 - 48)
            else -> ch
        }
    }.joinToString("")
