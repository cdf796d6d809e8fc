/*
 * Lets a type expose a SwipeBackConfig through one read-only property.
 */
package ir.braranix.app.coreui.screen.contract

import ir.braranix.app.coreui.screen.swipeBack.SwipeBackConfig

interface SwipeBackConfigurable {
    val swipeBackConfig: SwipeBackConfig
}
