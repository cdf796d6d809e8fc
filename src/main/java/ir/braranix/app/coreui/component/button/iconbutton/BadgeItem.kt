/*
 * Closed set of badge states, so a when over BadgeItem needs no else branch.
 */
package ir.braranix.app.coreui.component.button.iconbutton

/**
 * What badge an icon carries: none, a plain dot, or a number.
 */
sealed interface BadgeItem {
    data object None : BadgeItem
    data object Badge : BadgeItem
    data class BadgeWithNumber(val number: Int) : BadgeItem
}
