/*
 * Compile-time switches for glass styling, one overall and one per UI area, folded into a single
 * internal settings value that is built when the object is first used.
 */
package ir.braranix.app.coreui.designsystem.glass

object AppGlassConfig {
    /**
     * Passed as the global flag, alongside the per-area set below.
     */
    const val enabled = true
    const val topBar = false
    const val bottomBar = true
    const val buttons = false
    const val floatingButtons = false
    const val inputs = false
    const val cards = false
    const val loginCards = true
    const val sidebars = false
    const val dialogs = false
    const val bottomSheets = false
    const val menus = false
    const val notifications = false
    const val selectionControls = false

    // The settings receive the areas whose switch is off.
    internal val settings = AppGlassSettings(
        enabled,
        AppGlassComponent.entries
            .filterTo(linkedSetOf()) { area ->
                !when (area) {
                    // The when has no else branch, so a new AppGlassComponent entry won't compile
                    // until it gets a switch here. With the current values, the set holds 11 of
                    // the 13 areas, all except BottomBar and LoginCards, in declaration order.
                    AppGlassComponent.TopBar -> topBar
                    AppGlassComponent.BottomBar -> bottomBar
                    AppGlassComponent.Buttons -> buttons
                    AppGlassComponent.FloatingButtons -> floatingButtons
                    AppGlassComponent.Inputs -> inputs
                    AppGlassComponent.Cards -> cards
                    AppGlassComponent.LoginCards -> loginCards
                    AppGlassComponent.Sidebars -> sidebars
                    AppGlassComponent.Dialogs -> dialogs
                    AppGlassComponent.BottomSheets -> bottomSheets
                    AppGlassComponent.Menus -> menus
                    AppGlassComponent.Notifications -> notifications
                    AppGlassComponent.SelectionControls -> selectionControls
                }
            },
    )
}
