/*
 * Enumerates two quality levels for glass effects: Balanced and Full.
 */
package ir.braranix.app.coreui.designsystem.glass

enum class AppGlassQuality {
    Balanced,
    Full
}
