/*
 * Lets callers ask whether back navigation is possible and which screen lies beneath the top one.
 */
package ir.braranix.app.coreui.navigation.controller

import cafe.adriel.voyager.core.screen.Screen

/**
 * Read-only navigation state.
 */
public interface NavigationStateReader {
    public fun canPop(): Boolean
    public fun previousScreen(): Screen?
}
