/*
 * Base state contract with a loading flag and a nullable error tied to the screen's event type.
 */
package ir.braranix.app.coreui.screen.contract

interface UiState<EVENT : UiEvent> {
    val isLoading: Boolean
    val error: ErrorState<EVENT>?
}
