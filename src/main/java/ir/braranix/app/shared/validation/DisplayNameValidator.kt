/*
 * Validates a trimmed display name through an ordered chain of checks, where the first failed rule
 * decides the only error reported.
 */
package ir.braranix.app.shared.validation

object DisplayNameValidator {
    private const val MIN_LENGTH = 3
    private const val MAX_LENGTH = 20

    fun validate(raw: String): DisplayNameValidationResult {
        // Trimming first means surrounding spaces neither count toward the length nor trip the
        // double-space check, e.g. '  ab  ' trims to length 2 and is TOO_SHORT.
        val value = raw.trim()
        if (value.length < MIN_LENGTH) {
            return DisplayNameValidationResult.Invalid(DisplayNameError.TOO_SHORT)
        }
        if (value.length > MAX_LENGTH) {
            return DisplayNameValidationResult.Invalid(DisplayNameError.TOO_LONG)
        }
        if (value.contains("  ")) {
            return DisplayNameValidationResult.Invalid(DisplayNameError.DOUBLE_SPACES)
        }
        // Runs before the general check because isLetter would accept ASCII letters.
        if (value.any { it.isLatinLetter() }) {
            return DisplayNameValidationResult.Invalid(DisplayNameError.LATIN_LETTERS)
        }
        // Anything but letters, digits and single spaces fails here.
        val invalid = value.any { ch ->
            !ch.isLetter() && !ch.isDigit() && ch != ' '
        }
        if (invalid) {
            return DisplayNameValidationResult.Invalid(DisplayNameError.INVALID_CHARACTERS)
        }
        return DisplayNameValidationResult.Valid(value)
    }
}

/**
 * Only ASCII letters count, so accented letters such as 'é' return false.
 */
fun Char.isLatinLetter(): Boolean = this in 'a'..'z' || this in 'A'..'Z'
