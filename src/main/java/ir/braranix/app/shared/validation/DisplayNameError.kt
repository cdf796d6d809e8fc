/*
 * Lists the reasons DisplayNameValidator can reject a display name, one for each failed check.
 */
package ir.braranix.app.shared.validation

enum class DisplayNameError {
    TOO_SHORT,
    TOO_LONG,
    INVALID_CHARACTERS,
    LATIN_LETTERS,
    DOUBLE_SPACES,
}
