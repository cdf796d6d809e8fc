/*
 * Answers navigation-state queries from the currently bound navigator, or returns false and null
 * when none is bound.
 */
package ir.braranix.app.coreui.navigation.controller

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.Navigator
import kotlin.collections.getOrNull

class NavigationStateReaderImpl : NavigationStateReader {

    private var navigator: Navigator? = null

    internal fun bind(navigator: Navigator) {
        this.navigator = navigator
    }

    internal fun unbind(navigator: Navigator) {
        // Only the same instance unbinds, so a stale dispose cannot clear a newer binding.
        if (this.navigator === navigator) {
            this.navigator = null
        }
    }

    override fun canPop(): Boolean {
        return navigator?.canPop ?: false
    }

    override fun previousScreen(): Screen? {
        val items = navigator?.items ?: return null
        // With one item the index is -1, so getOrNull gives null; with three items it gives index
        // 1.
        return items.getOrNull(items.lastIndex - 1)
    }
}
