/*
 * Closed set of three top bar sizes; Small is the default.
 */
package ir.braranix.app.coreui.designsystem.scaffold.topbar

sealed interface TopBarSize {
    data object Small : TopBarSize
    data object Regular : TopBarSize
    data object Large : TopBarSize
}
