/*
 * Result of validating a display name: either the trimmed accepted value or a single rejection
 * reason.
 */
package ir.braranix.app.shared.validation

sealed interface DisplayNameValidationResult {
    data class Valid(val value: String) : DisplayNameValidationResult

    data class Invalid(val reason: DisplayNameError) : DisplayNameValidationResult
}
