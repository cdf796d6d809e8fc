package ir.braranix.app.features.game.presentation.screen.cuppong

import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.features.mainshell.presentation.MainShell

/** Leaves the match, then returns to the main shell. */
suspend fun leaveCupPongGame(controller: CupPongController, controllers: ScreenControllers) {
    // Navigation waits for this suspend call; if it throws, replaceAll is never reached.
    controller.leave()
    controllers.navigation.replaceAll(MainShell())
}
