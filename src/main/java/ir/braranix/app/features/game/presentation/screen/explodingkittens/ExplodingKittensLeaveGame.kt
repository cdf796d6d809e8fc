/*
 * Calls leave on the controller, then passes a new MainShell to the navigation controller's
 * replaceAll.
 */
package ir.braranix.app.features.game.presentation.screen.explodingkittens

import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.features.mainshell.presentation.MainShell

private suspend fun leaveExplodingKittensGame(
    vm: ExplodingKittensGameController,
    controllers: ScreenControllers,
) {
    vm.leave()
    controllers.navigation.replaceAll(MainShell())
}
