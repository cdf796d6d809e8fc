/*
 * Checks an email and one-time code pair through AuthRepository.verifyOtp, giving the same
 * OtpVerifyResponse type that Google sign-in returns.
 */
package ir.braranix.app.features.auth.application.usecase

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.features.auth.domain.repository.AuthRepository
import ir.braranix.app.shared.auth.OtpVerifyResponse
import org.koin.core.annotation.Factory

/**
 * Koin creates a fresh instance per injection.
 */
@Factory
class VerifyOtpUseCase(
    private val repository: AuthRepository,
) {
    suspend fun execute(email: String, code: String): ApiResult<OtpVerifyResponse> =
        repository.verifyOtp(email, code)
}
