/*
 * Leaves the game through the controller, then makes a fresh MainShell the navigation's only
 * screen; leave() suspends until done before navigation changes.
 */
package ir.braranix.app.features.game.presentation.screen.dotsandboxes

import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.features.mainshell.presentation.MainShell

private suspend fun leaveGame(
    vm: DotsAndBoxesGameController,
    controllers: ScreenControllers,
) {
    vm.leave()
    controllers.navigation.replaceAll(MainShell())
}
