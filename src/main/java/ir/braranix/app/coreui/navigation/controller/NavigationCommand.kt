/*
 * Defines, as immutable values, every stack change that can be requested: push, replace, pop, pop
 * to root and replace the whole stack. Screen-changing commands carry an animation that defaults
 * to Slide, and pop carries a source that defaults to Normal.
 */
package ir.braranix.app.coreui.navigation.controller

import cafe.adriel.voyager.core.screen.Screen
import ir.braranix.app.coreui.navigation.animation.NavAnimation
import ir.braranix.app.coreui.navigation.animation.PopSource

sealed interface NavigationCommand {

    data class Push(
        val screen: Screen,
        val animation: NavAnimation = NavAnimation.Slide,
    ) : NavigationCommand

    data class Replace(
        val screen: Screen,
        val animation: NavAnimation = NavAnimation.Slide,
    ) : NavigationCommand

    data class Pop(
        val source: PopSource = PopSource.Normal,
    ) : NavigationCommand

    /**
     * This is a single object because it carries no data.
     */
    data object PopAll : NavigationCommand

    data class ReplaceAll(
        val screen: Screen,
        val animation: NavAnimation = NavAnimation.Slide,
    ) : NavigationCommand
}
