/*
 * Provides signed-in users on one local StandInServer, which starts on first use and is then
 * shared by every test in the JVM. It also provides a helper that returns the text of a snackbar.
 * Each member gets fixed tokens issued by the server and the app's own API client, with a plugin
 * that points every request at the local server.
 */
package ir.braranix.app.features.friends

import androidx.compose.material3.SnackbarHostState
import io.ktor.client.HttpClient
import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.http.URLProtocol
import ir.braranix.app.core.network.createApiClient
import ir.braranix.app.features.auth.data.TokenStorage
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import standin.StandInServer

/** One stand-in server for the social tests; each member is a signed-in user with the app's own HTTP client. */
object StandIn {
    val server: StandInServer by lazy { StandInServer().start() }

    class Member(val id: String, val tag: String, val tokens: TokenStorage, val client: HttpClient)

    /** Sends the app's requests, whatever base address they were built with, to the stand-in. */
    private val toStandIn = createClientPlugin("ToStandIn") {
        /**
         * Rewrites each request's scheme, host and port, so whatever base address createApiClient
         * sets, the call reaches the local server.
         */
        onRequest { request, _ ->
            request.url.protocol = URLProtocol.HTTP
            request.url.host = "127.0.0.1"
            request.url.port = server.port
        }
    }

    fun member(): Member {
        // Picks a number between +989121000000 and +989129999999.
        val user = server.store.newUser("+98912" + (1_000_000..9_999_999).random())
        val (access, refresh) = server.store.issueTokens(user.id)
        // Always returns the issued pair; saving and clearing do nothing, so the tokens never
        // change.
        val tokens = object : TokenStorage {
            override suspend fun saveTokens(accessToken: String, refreshToken: String) = Unit
            override suspend fun getAccessToken() = access
            override suspend fun getRefreshToken() = refresh
            override suspend fun clear() = Unit
        }
        // config builds a copy of the app client with the redirecting plugin added.
        return Member(user.id, user.tag, tokens, createApiClient(tokens).config { install(toStandIn) })
    }
}

/** Runs [action], which ends by showing a snackbar, and returns that snackbar's text. */
fun snackbarOf(action: suspend (SnackbarHostState) -> Unit): String = runBlocking {
    val host = SnackbarHostState()
    val job = launch { action(host) }
    val shown = withTimeout(10_000) {
        // Polls every 5 ms, and fails after 10 seconds, until the action shows a snackbar.
        while (host.currentSnackbarData == null) delay(5)
        host.currentSnackbarData!!
    }
    // Dismissing lets the pending showSnackbar call return, so the join below can finish.
    shown.dismiss()
    job.join()
    shown.visuals.message
}
