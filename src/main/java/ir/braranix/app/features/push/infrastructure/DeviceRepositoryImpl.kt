package ir.braranix.app.features.push.infrastructure

import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.core.network.apiV1BaseUrl
import ir.braranix.app.features.push.domain.DeviceRepository
import ir.braranix.app.shared.devices.RegisterDeviceRequest
import ir.braranix.app.shared.devices.UnregisterDeviceRequest
import org.koin.core.annotation.Single
import kotlin.coroutines.cancellation.CancellationException

/**
 * Real implementation wired through the shared [HttpClient].
 *
 * Transport failures are captured as [ApiResult.NetworkError]; 2xx are
 * folded to [ApiResult.Success], other statuses to [ApiResult.ServerError].
 */
@Single(binds = [DeviceRepository::class])
class DeviceRepositoryImpl(
    private val client: HttpClient,
) : DeviceRepository {

    /**
     * Registration posts the token and platform together, so calling this again for the same token
     * simply sends the same body again.
     */
    override suspend fun register(token: String, platform: String): ApiResult<Unit> =
        call(path = "devices") { setBody(RegisterDeviceRequest(token, platform)) }

    /**
     * Unregistering is also a POST, to its own path, and the body carries only the token.
     */
    override suspend fun unregister(token: String): ApiResult<Unit> =
        call(path = "devices/unregister") { setBody(UnregisterDeviceRequest(token)) }

    /**
     * Single transport seam both verbs go through. The endpoint is the
     * path segment appended to the resolved `api/v1` base; [body] fills
     * in the JSON request body.
     */
    private suspend fun call(path: String, body: HttpRequestBuilder.() -> Unit): ApiResult<Unit> =
        try {
            val response = client.post("$apiV1BaseUrl/$path") {
                // The JSON content type tells the client how to encode the object that [body]
                // hands to setBody.
                contentType(ContentType.Application.Json)
                body()
            }
            // isSuccess covers 200..299 only, so a 3xx that reaches here is reported as a
            // ServerError.
            if (response.status.isSuccess()) {
                ApiResult.Success(Unit)
            } else {
                // The code is passed as text, for example 404 becomes "404" with description "Not
                // Found".
                ApiResult.ServerError(
                    response.status.value.toString(),
                    response.status.description,
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Any Exception, including one thrown while [body] builds the request, ends up here as
            // a NetworkError.
            ApiResult.NetworkError(e)
        }
}
