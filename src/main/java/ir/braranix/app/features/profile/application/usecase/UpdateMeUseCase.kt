package ir.braranix.app.features.profile.application.usecase

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.features.profile.domain.repository.ProfileRepository
import ir.braranix.app.shared.users.MeResponse

import org.koin.core.annotation.Factory

/**
 * Update the current user — display name and avatar id.
 */
@Factory
class UpdateMeUseCase(private val repository: ProfileRepository) {
    /**
     * Both fields go to the repository on every call, so changing one means passing the current
     * value of the other.
     */
    suspend fun execute(displayName: String, avatarId: String): ApiResult<MeResponse> =
        repository.updateMe(displayName, avatarId)
}
