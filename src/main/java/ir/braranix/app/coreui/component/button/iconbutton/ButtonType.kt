/*
 * Names the four button styles; adding one breaks each exhaustive when over ButtonType until it is
 * handled.
 */
package ir.braranix.app.coreui.component.button.iconbutton

/**
 * The four styles [ir.braranix.app.coreui.component.button.UIButton] can draw.
 */
enum class ButtonType {
    Icon,
    PrimaryButton,
    BorderButton,
    TextButton,
}
