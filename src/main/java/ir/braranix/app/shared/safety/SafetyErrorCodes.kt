/*
 * Defines string error codes for self-blocking, invalid reports and rate-limited reports.
 */
package ir.braranix.app.shared.safety

object SafetyErrorCodes {
    const val CANNOT_BLOCK_SELF = "safety.cannot_block_self"

    const val INVALID_REPORT = "safety.invalid_report"

    const val REPORT_RATE_LIMITED = "safety.report_rate_limited"
}
