/*
 * Asks AuthRepository to send a one-time code to the given email and returns its ApiResult
 * unchanged.
 */
package ir.braranix.app.features.auth.application.usecase

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.features.auth.domain.repository.AuthRepository
import ir.braranix.app.shared.auth.OtpRequestResponse
import org.koin.core.annotation.Factory

@Factory
class RequestOtpUseCase(
    private val repository: AuthRepository,
) {
    /**
     * The email is passed on exactly as given, with no trimming or checks.
     */
    suspend fun execute(email: String): ApiResult<OtpRequestResponse> =
        repository.requestOtp(email)
}
