/*
 * Holds one safety constant: the maximum size, 500, for report details.
 */
package ir.braranix.app.shared.safety

object SafetyLimits {
    const val MAX_REPORT_DETAILS = 500
}
