package ir.braranix.app.features.game.presentation.screen.soccer

import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.features.mainshell.presentation.MainShell

/** Leaves the game, then replaces the whole navigation stack with the main shell. */
internal suspend fun leaveAndShowMainShell(viewModel: SoccerController, controllers: ScreenControllers) {
    viewModel.leave()
    // Reached only after leave() returns; if leave() throws, navigation never happens.
    controllers.navigation.replaceAll(MainShell())
}
