/*
 * Three layout tiers; ProvideAppWindowState maps each width size class onto one.
 */
package ir.braranix.app.coreui.app.window

enum class AppLayoutType {
    Compact,
    Medium,
    Expanded,
}
