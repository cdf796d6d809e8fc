/*
 * Maps each CommonEffect case to a call on the screen's navigation or notification controller and
 * reports the effect as handled.
 */
package ir.braranix.app.coreui.screen.base

import ir.braranix.app.coreui.screen.contract.CommonEffect

/**
 * Handler عمومی برای Common Effects
 */
object CommonEffectHandler {

    fun handle(
        effect: CommonEffect,
        controllers: ScreenControllers
    ): Boolean {
        // Every branch returns true, so a caller always gets true for the cases listed here.
        when (effect) {
            is CommonEffect.Navigation.Push -> {
                // Push goes through the showScreen extension, which calls navigation.push. The
                // other navigation cases call the controller directly.
                controllers.showScreen(effect.screen)
                return true
            }

            is CommonEffect.Navigation.Replace -> {
                controllers.navigation.replace(effect.screen)
                return true
            }

            CommonEffect.Navigation.Pop -> {
                controllers.navigation.pop()
                return true
            }

            CommonEffect.Navigation.PopUntilRoot -> {
                // PopUntilRoot maps to popUntil with no arguments.
                controllers.navigation.popUntil()
                return true
            }

            is CommonEffect.Navigation.ReplaceAll -> {
                controllers.navigation.replaceAll(effect.screen)
                return true
            }

            is CommonEffect.ShowToast -> {
                // All five toast fields are passed unchanged to the notification controller.
                controllers.notification.show(
                    message = effect.message,
                    actionLabel = effect.actionLabel,
                    withDismissAction = effect.withDismissAction,
                    duration = effect.duration,
                    tag = effect.tag
                )
                return true
            }
        }
    }
}
