/*
 * Passes block and unblock requests for one user id straight to the injected safety repository and
 * returns its ApiResult unchanged.
 */
package ir.braranix.app.features.safety.application

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.features.safety.domain.SafetyRepository
import org.koin.core.annotation.Factory

@Factory
class BlockUserUseCase(private val repository: SafetyRepository) {
    suspend fun block(userId: String): ApiResult<Unit> = repository.block(userId)
    suspend fun unblock(userId: String): ApiResult<Unit> = repository.unblock(userId)
}
