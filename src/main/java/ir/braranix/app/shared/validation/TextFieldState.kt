/*
 * Holds a field value and an optional error; a null error means valid.
 */
package ir.braranix.app.shared.validation

data class TextFieldState<T>(
    val value: T,
    val error: String? = null,
) {
    val isValid: Boolean get() = error == null
}
