/*
 * Lists the serializable reasons a report can carry in ReportRequest.
 */
package ir.braranix.app.shared.safety

import kotlinx.serialization.Serializable

@Serializable
enum class ReportReason {
    SPAM,
    HARASSMENT,
    INAPPROPRIATE,
    OTHER,
}
