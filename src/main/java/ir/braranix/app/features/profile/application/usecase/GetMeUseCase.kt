/*
 * Forwards the current-user fetch to ProfileRepository.getMe and returns its ApiResult as is, so
 * any failure reaches callers unchanged.
 */
package ir.braranix.app.features.profile.application.usecase

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.features.profile.domain.repository.ProfileRepository
import ir.braranix.app.shared.users.MeResponse

import org.koin.core.annotation.Factory

/**
 * Use case for fetching the currently authenticated user.
 */
@Factory
class GetMeUseCase(private val repository: ProfileRepository) {
    suspend fun execute(): ApiResult<MeResponse> {
        return repository.getMe()
    }
}
