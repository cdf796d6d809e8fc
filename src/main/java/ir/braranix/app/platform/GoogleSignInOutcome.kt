package ir.braranix.app.platform

/**
 * Result of a Google sign-in attempt: an idToken on success, or a
 * non-success outcome.
 */
sealed interface GoogleSignInOutcome {
    /**
     * Both tokens default to null. Android sign-in fills only idToken.
     */
    data class Success(val idToken: String? = null, val accessToken: String? = null) : GoogleSignInOutcome
    data object Cancelled : GoogleSignInOutcome
    data object Failed : GoogleSignInOutcome
}
