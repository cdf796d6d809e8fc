package ir.braranix.app.features.game.presentation.screen.bowling

import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.features.mainshell.presentation.MainShell

/** Leaves the game, then replaces the whole navigation stack with the main shell. */
internal suspend fun leaveGame(controller: BowlingController, controllers: ScreenControllers) {
    // leave() is awaited first, so the stack is replaced only after it returns.
    controller.leave()
    controllers.navigation.replaceAll(MainShell())
}
