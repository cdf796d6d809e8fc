package ir.braranix.app.features.game.presentation.screen.basketball

import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.features.mainshell.presentation.MainShell

internal class LeaveGameAction(
    private val controller: BasketballController,
    private val controllers: ScreenControllers,
) {
    // Leaves the game, then replaces the whole navigation stack with the main shell
    suspend fun run() {
        controller.leave()
        // If leave throws, this line is skipped and the navigation stack stays unchanged.
        controllers.navigation.replaceAll(MainShell())
    }
}
