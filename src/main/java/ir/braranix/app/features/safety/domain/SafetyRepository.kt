/*
 * Declares the safety operations the use cases delegate to; each one suspends and returns its
 * outcome as an ApiResult.
 */
package ir.braranix.app.features.safety.domain

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.shared.safety.BlockedUserDto
import ir.braranix.app.shared.safety.ReportReason

interface SafetyRepository {
    /**
     * Both details and conversationId may be null; ReportUserUseCase passes null for blank
     * details.
     */
    suspend fun report(
        userId: String,
        reason: ReportReason,
        details: String?,
        conversationId: String?,
    ): ApiResult<Unit>

    suspend fun block(userId: String): ApiResult<Unit>

    suspend fun unblock(userId: String): ApiResult<Unit>

    suspend fun blockedUsers(): ApiResult<List<BlockedUserDto>>
}
