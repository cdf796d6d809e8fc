/*
 * Leaves the game through the controller, then replaces the whole navigation stack with a new
 * MainShell.
 */
package ir.braranix.app.features.game.presentation.screen.razjangal

import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.features.mainshell.presentation.MainShell

private suspend fun leaveToMainShellSecond(
    viewModel: RazJangalGameController,
    controllers: ScreenControllers,
) {
    // Must finish before navigation; if it throws, replaceAll is never reached.
    viewModel.leave()
    controllers.navigation.replaceAll(MainShell())
}
