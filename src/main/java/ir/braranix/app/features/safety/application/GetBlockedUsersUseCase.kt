/*
 * Fetches the blocked-user list by delegating to the safety repository, with no filtering, caching
 * or mapping of the returned result.
 */
package ir.braranix.app.features.safety.application

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.features.safety.domain.SafetyRepository
import ir.braranix.app.shared.safety.BlockedUserDto
import org.koin.core.annotation.Factory

@Factory
class GetBlockedUsersUseCase(private val repository: SafetyRepository) {
    suspend fun execute(): ApiResult<List<BlockedUserDto>> = repository.blockedUsers()
}
