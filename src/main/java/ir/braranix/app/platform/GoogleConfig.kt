package ir.braranix.app.platform

/**
 * Central place for the Google Sign-In configuration.
 *
 * Android side: the native Credential Manager call takes the WEB client id as
 * `serverClientId`.
 */
object GoogleConfig {
    /** Web application OAuth client id. */
    const val WEB_CLIENT_ID: String = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com"

    /** Show the "Continue with Google" button. */
    const val SHOW_BUTTON: Boolean = false
}
