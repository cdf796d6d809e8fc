package ir.braranix.app.shared.safety

import kotlinx.serialization.Serializable

/**
 * Body for reporting a user. [details] and [conversationId] are optional.
 */
@Serializable
data class ReportRequest(
    val reportedUserId: String,
    val reason: ReportReason,
    val details: String? = null,
    val conversationId: String? = null,
)
