/*
 * Implements the authentication repository by sending each operation as a JSON POST to a path
 * under apiV1BaseUrl, using the HttpClient that Koin injects. Each response body is decoded as an
 * ApiResponse envelope around the operation's payload type, and the whole request runs inside
 * safeCall, whose ApiResult is returned. The two sign-in calls also send this device's id, app
 * version and platform.
 */
package ir.braranix.app.features.auth.infrastructure.repository

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.core.network.apiV1BaseUrl
import ir.braranix.app.core.network.safeCall
import ir.braranix.app.features.auth.domain.repository.AuthRepository
import ir.braranix.app.platform.AppInfo
import ir.braranix.app.platform.deviceId
import ir.braranix.app.shared.auth.GoogleLoginRequest
import ir.braranix.app.shared.auth.LogoutRequest
import ir.braranix.app.shared.auth.OtpRequestRequest
import ir.braranix.app.shared.auth.OtpRequestResponse
import ir.braranix.app.shared.auth.OtpVerifyRequest
import ir.braranix.app.shared.auth.OtpVerifyResponse
import ir.braranix.app.shared.auth.RefreshRequest
import ir.braranix.app.shared.auth.RefreshResponse
import ir.braranix.app.shared.common.ApiResponse

import org.koin.core.annotation.Single

/**
 * Koin creates one shared instance and supplies it wherever an AuthRepository is requested.
 */
@Single(binds = [AuthRepository::class])
class AuthRepositoryImpl(private val client: HttpClient) : AuthRepository {

    override suspend fun requestOtp(email: String): ApiResult<OtpRequestResponse> = safeCall {
        client.post(apiV1BaseUrl + "/auth/otp/request") {
            // The JSON content type tells the client's serializer how to encode the request object
            // passed to setBody.
            contentType(ContentType.Application.Json)
            setBody(OtpRequestRequest(email))
        }.body<ApiResponse<OtpRequestResponse>>()
    }

    /**
     * Sends the same device id, app version and platform as googleLogin, so both sign-in paths
     * register the device identically.
     */
    override suspend fun verifyOtp(email: String, code: String): ApiResult<OtpVerifyResponse> =
        safeCall {
            client.post(apiV1BaseUrl + "/auth/otp/verify") {
                contentType(ContentType.Application.Json)
                setBody(
                    OtpVerifyRequest(
                        email = email,
                        code = code,
                        deviceId = deviceId,
                        appVersion = AppInfo.versionName,
                        platform = AppInfo.platform.wireValue,
                    )
                )
            }.body<ApiResponse<OtpVerifyResponse>>()
        }

    /**
     * A null accessToken is passed through unchanged in the request object.
     */
    override suspend fun googleLogin(idToken: String, accessToken: String?): ApiResult<OtpVerifyResponse> =
        safeCall {
            client.post(apiV1BaseUrl + "/auth/google") {
                contentType(ContentType.Application.Json)
                setBody(
                    GoogleLoginRequest(
                        idToken = idToken,
                        accessToken = accessToken,
                        deviceId = deviceId,
                        appVersion = AppInfo.versionName,
                        platform = AppInfo.platform.wireValue,
                    )
                )
            }.body<ApiResponse<OtpVerifyResponse>>()
        }

    /**
     * Only the refresh token is sent, with no device details.
     */
    override suspend fun refresh(refreshToken: String): ApiResult<RefreshResponse> = safeCall {
        client.post(apiV1BaseUrl + "/auth/refresh") {
            contentType(ContentType.Application.Json)
            setBody(RefreshRequest(refreshToken))
        }.body<ApiResponse<RefreshResponse>>()
    }

    /**
     * The envelope is decoded with Unit as its payload, so the caller learns only whether logout
     * succeeded.
     */
    override suspend fun logout(refreshToken: String): ApiResult<Unit> = safeCall {
        client.post(apiV1BaseUrl + "/auth/logout") {
            contentType(ContentType.Application.Json)
            setBody(LogoutRequest(refreshToken))
        }.body<ApiResponse<Unit>>()
    }
}
