/*
 * Files a report against a user through the safety repository after normalizing the optional
 * free-text details.
 */
package ir.braranix.app.features.safety.application

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.features.safety.domain.SafetyRepository
import ir.braranix.app.shared.safety.ReportReason
import org.koin.core.annotation.Factory

@Factory
class ReportUserUseCase(private val repository: SafetyRepository) {
    /**
     * Details are trimmed and blank text becomes null, so "  " is sent as null and " spam " as
     * "spam".
     */
    suspend fun execute(
        userId: String,
        reason: ReportReason,
        details: String?,
        conversationId: String? = null,
    ): ApiResult<Unit> = repository.report(userId, reason, details?.trim()?.takeIf { it.isNotEmpty() }, conversationId)
}
