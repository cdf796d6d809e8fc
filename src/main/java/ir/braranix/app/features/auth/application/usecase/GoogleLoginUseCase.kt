/*
 * Forwards a Google sign-in, with its ID token and optional access token, to AuthRepository and
 * returns the repository's ApiResult unchanged.
 */
package ir.braranix.app.features.auth.application.usecase

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.features.auth.domain.repository.AuthRepository
import ir.braranix.app.shared.auth.OtpVerifyResponse
import org.koin.core.annotation.Factory

/**
 * Koin builds a new instance for each injection.
 */
@Factory
class GoogleLoginUseCase(
    private val repository: AuthRepository,
) {
    suspend fun execute(idToken: String, accessToken: String?): ApiResult<OtpVerifyResponse> =
        repository.googleLogin(idToken, accessToken)
}
