/*
 * Builds the app's Ktor HTTP client, which shares one JSON configuration, adds version and
 * platform headers, and applies timeouts and bearer authentication. Tokens are read from
 * TokenStorage on first use. When a request gets a 401, a separate plain client posts the stored
 * refresh token to the refresh endpoint. A successful refresh saves the new pair and retries with
 * it. A refresh that the server itself rejects with 401 clears storage and signals session expiry.
 */
package ir.braranix.app.core.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.plugins.auth.providers.BearerTokens
import io.ktor.client.plugins.auth.providers.bearer
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json

import ir.braranix.app.platform.AppInfo
import ir.braranix.app.features.auth.data.TokenStorage
import ir.braranix.app.serverBaseUrl
import ir.braranix.app.shared.auth.RefreshRequest
import ir.braranix.app.shared.auth.RefreshResponse
import ir.braranix.app.shared.common.ApiResponse

import kotlinx.serialization.json.Json

/**
 * Every versioned endpoint is built on this base, including the refresh URL below.
 */
val apiV1BaseUrl: String = serverBaseUrl + "/api/v1"

/**
 * ignoreUnknownKeys lets the server add fields without breaking decoding, and explicitNulls =
 * false leaves null properties out of encoded bodies.
 */
val apiJson: Json = Json {
    ignoreUnknownKeys = true
    explicitNulls = false
}

fun createApiClient(tokenStorage: ir.braranix.app.features.auth.data.TokenStorage): HttpClient {
    // A separate client instance for the refresh call itself, so the refresh
    // request does not go through the same auth interceptor.
    val refreshClient = HttpClient {
        install(ContentNegotiation) {
            json(apiJson)
        }
    }

    return HttpClient {
        install(ContentNegotiation) {
            json(apiJson)
        }

        install(WebSockets)

        // A generous global window so every request gets it automatically.
        install(HttpTimeout) {
            // Covers the whole request, while connectTimeoutMillis limits only the connection
            // setup.
            requestTimeoutMillis = 45_000
            connectTimeoutMillis = 15_000
        }

        // Tags every request with the app's version name and platform.
        install(io.ktor.client.plugins.DefaultRequest) {
            header("X-App-Version", AppInfo.versionName)
            header("X-Platform", AppInfo.platform.wireValue)
        }

        install(Auth) {
            bearer {
                loadTokens {
                    // If either token is missing, no tokens are loaded, so requests go out without
                    // an Authorization header.
                    val at = tokenStorage.getAccessToken() ?: return@loadTokens null
                    val rt = tokenStorage.getRefreshToken() ?: return@loadTokens null
                    BearerTokens(accessToken = at, refreshToken = rt)
                }
                refreshTokens {
                    val rt = tokenStorage.getRefreshToken() ?: return@refreshTokens null
                    // The refresh goes through refreshClient, which has no Auth plugin, so a 401
                    // here cannot trigger another refresh.
                    val response = refreshClient.post("$apiV1BaseUrl/auth/refresh") {
                        contentType(ContentType.Application.Json)
                        setBody(RefreshRequest(rt))
                    }
                    // Any failure to read the envelope counts as an unsuccessful refresh.
                    val body = runCatching {
                        response.body<ApiResponse<RefreshResponse>>()
                    }.getOrNull()

                    when (body) {
                        is ApiResponse.Success -> {
                            tokenStorage.saveTokens(
                                accessToken = body.data.accessToken,
                                refreshToken = body.data.refreshToken,
                            )
                            BearerTokens(
                                accessToken = body.data.accessToken,
                                refreshToken = body.data.refreshToken,
                            )
                        }

                        else -> {
                            // Only a 401 from the refresh endpoint ends the session. Other
                            // failures, such as a 500 or an unreadable body, keep the stored
                            // tokens, so a later request can try again.
                            if (response.status.value == 401) {
                                tokenStorage.clear()
                                // tryEmit does not suspend, so the refresh lambda never waits on
                                // the event's collectors.
                                SessionEvents.sessionExpired.tryEmit(Unit)
                            }
                            // Returning null means no new tokens, so the original request ends
                            // with its own 401.
                            null
                        }
                    }
                }

                // Send the bearer token up front, except on auth endpoints.
                sendWithoutRequest { request ->
                    !request.url.pathSegments.contains("auth")
                }
            }
        }
    }
}
