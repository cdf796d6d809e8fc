/*
 * Five chip color styles, each mapped to a background and foreground color.
 */
package ir.braranix.app.coreui.component

enum class AppChipVariant { Neutral, Accent, Warning, Success, Error }
