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
     * A null field is sent as null and left unchanged, so only the changed fields need passing.
     */
    suspend fun execute(displayName: String?, avatarId: String?): ApiResult<MeResponse> =
        repository.updateMe(displayName, avatarId)
}
