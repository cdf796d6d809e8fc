/*
 * Passes a refresh token to AuthRepository.logout and returns its ApiResult unchanged; Koin builds
 * a fresh instance per injection.
 */
package ir.braranix.app.features.auth.application.usecase

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.features.auth.domain.repository.AuthRepository
import org.koin.core.annotation.Factory

@Factory
class LogoutUseCase(
    private val repository: AuthRepository,
) {
    suspend fun execute(refreshToken: String): ApiResult<Unit> =
        repository.logout(refreshToken)
}
