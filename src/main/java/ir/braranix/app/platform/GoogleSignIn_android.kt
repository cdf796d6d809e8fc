/*
 * Runs Google sign-in through the Android Credential Manager and maps the result to a
 * GoogleSignInOutcome. The composable returns null when the web client id is blank, otherwise a
 * remembered suspend action bound to the current context for callers to run in a coroutine. signIn
 * requests a Google ID credential and yields Success with its idToken, Cancelled on user cancel,
 * or Failed otherwise.
 */
package ir.braranix.app.platform

import android.content.Context

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException

import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential

/**
 * Android native Google Sign-In. Returns the sign-in action, or null when no
 * web client id is configured.
 */
@Composable
fun rememberGoogleSignIn(): (suspend () -> GoogleSignInOutcome)? {
    if (GoogleConfig.WEB_CLIENT_ID.isBlank()) return null
    val context = LocalContext.current
    // Keyed on context, so a new context yields a new action.
    return remember(context) { { signIn(context) } }
}

private suspend fun signIn(context: Context): GoogleSignInOutcome {
    val option = GetGoogleIdOption.Builder()
        .setFilterByAuthorizedAccounts(false)
        .setServerClientId(GoogleConfig.WEB_CLIENT_ID)
        .build()
    val request = GetCredentialRequest.Builder().addCredentialOption(option).build()
    return try {
        val result = CredentialManager.create(context).getCredential(context, request)
        val credential = result.credential
        if (credential is CustomCredential &&
            credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
        ) {
            // Only idToken is filled in, so accessToken stays null.
            val token = GoogleIdTokenCredential.createFrom(credential.data).idToken
            GoogleSignInOutcome.Success(idToken = token)
        } else {
            GoogleSignInOutcome.Failed
        }
    } catch (e: GetCredentialCancellationException) {
        GoogleSignInOutcome.Cancelled
    } catch (e: GetCredentialException) {
        GoogleSignInOutcome.Failed
    }
}
