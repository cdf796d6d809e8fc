/*
 * Lists the UI areas that can each have glass styling switched on or off.
 */
package ir.braranix.app.coreui.designsystem.glass

enum class AppGlassComponent {
    TopBar,
    BottomBar,
    Buttons,
    FloatingButtons,
    Inputs,
    Cards,
    LoginCards,
    Sidebars,
    Dialogs,
    BottomSheets,
    Menus,
    Notifications,
    SelectionControls,
}
