/*
 * Immutable flags ScreenFooter reads for visibility, raised shadow and dimmed look.
 */
package ir.braranix.app.coreui.designsystem.scaffold.footer

data class FooterUiState(
    val elevated: Boolean = false,
    val enabled: Boolean = true,
    val visible: Boolean = true,
)
