/*
 * Three session phases; SessionManager starts in Loading until restore, sign-in or expiry.
 */
package ir.braranix.app.features.auth.data

sealed interface SessionState {
    data object Loading : SessionState
    data object SignedIn : SessionState
    data object SignedOut : SessionState
}
