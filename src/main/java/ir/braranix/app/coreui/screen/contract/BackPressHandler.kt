/*
 * Declares one back-press hook that returns a Boolean to its caller.
 */
package ir.braranix.app.coreui.screen.contract

interface BackPressHandler {
    fun onBackPressed(): Boolean
}
