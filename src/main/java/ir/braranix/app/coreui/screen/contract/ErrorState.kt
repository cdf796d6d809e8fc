/*
 * Pairs an error message with an optional UiEvent that defaults to null.
 */
package ir.braranix.app.coreui.screen.contract

data class ErrorState<EVENT : UiEvent>(
    val message: String,
    val retryEvent: EVENT? = null
)
