/*
 * Declares the navigation calls that screens make, together with a shared flow of commands that a
 * collector such as NavigationBinder applies to the navigator.
 */
package ir.braranix.app.coreui.navigation.controller

import cafe.adriel.voyager.core.screen.Screen
import ir.braranix.app.coreui.navigation.animation.NavAnimation
import ir.braranix.app.coreui.navigation.animation.PopSource
import kotlinx.coroutines.flow.SharedFlow

interface NavigationController {

    val commands: SharedFlow<NavigationCommand>

    fun push(
        screen: Screen,
        animation: NavAnimation = NavAnimation.Slide,
    )

    fun replace(
        screen: Screen,
        animation: NavAnimation = NavAnimation.Slide,
    )

    /**
     * The pop source defaults to Normal, which matches the default in NavigationCommand.Pop.
     */
    fun pop(
        source: PopSource = PopSource.Normal,
    )

    fun replaceAll(
        screen: Screen,
        animation: NavAnimation = NavAnimation.Slide,
    )

    /**
     * This call takes no target screen.
     */
    fun popUntil()
}
