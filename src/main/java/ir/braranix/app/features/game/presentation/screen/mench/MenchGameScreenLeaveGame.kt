package ir.braranix.app.features.game.presentation.screen.mench

import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.features.mainshell.presentation.MainShell

/**
 * Leaves the game, then replaces the navigation stack with [MainShell].
 */
suspend fun leaveGameAndShowMainShell(
    viewModel: MenchGameController,
    controllers: ScreenControllers,
) {
    // leave() is awaited first, so the stack is replaced only after it returns; if it throws,
    // navigation never happens.
    viewModel.leave()
    controllers.navigation.replaceAll(MainShell())
}
