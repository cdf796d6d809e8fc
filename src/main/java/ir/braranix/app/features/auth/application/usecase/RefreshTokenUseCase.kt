/*
 * Exchanges a refresh token for a RefreshResponse through AuthRepository.refresh, returning the
 * repository's ApiResult as is, with no retry or caching.
 */
package ir.braranix.app.features.auth.application.usecase

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.features.auth.domain.repository.AuthRepository
import ir.braranix.app.shared.auth.RefreshResponse
import org.koin.core.annotation.Factory

@Factory
class RefreshTokenUseCase(
    private val repository: AuthRepository,
) {
    suspend fun execute(refreshToken: String): ApiResult<RefreshResponse> =
        repository.refresh(refreshToken)
}
