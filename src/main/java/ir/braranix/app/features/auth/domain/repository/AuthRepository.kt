/*
 * Declares the suspending authentication calls: requesting and verifying an email one-time code,
 * Google sign-in, token refresh and logout. Each one returns an ApiResult that wraps its own
 * response type.
 */
package ir.braranix.app.features.auth.domain.repository

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.shared.auth.OtpRequestResponse
import ir.braranix.app.shared.auth.OtpVerifyResponse
import ir.braranix.app.shared.auth.RefreshResponse

interface AuthRepository {
    suspend fun requestOtp(email: String): ApiResult<OtpRequestResponse>
    suspend fun verifyOtp(email: String, code: String): ApiResult<OtpVerifyResponse>
    /**
     * Only idToken is required here, and accessToken may be null.
     */
    suspend fun googleLogin(idToken: String, accessToken: String?): ApiResult<OtpVerifyResponse>
    suspend fun refresh(refreshToken: String): ApiResult<RefreshResponse>
    suspend fun logout(refreshToken: String): ApiResult<Unit>
}
