package ir.braranix.app.features.game.presentation.screen.othello

import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.features.mainshell.presentation.MainShell

/**
 * Leaves the game, then replaces the whole back stack with [MainShell].
 */
internal suspend fun leaveGame(vm: OthelloGameController, controllers: ScreenControllers) {
    vm.leave()
    // If leave() throws, navigation is skipped; replaceAll drops the game screen from back stack.
    controllers.navigation.replaceAll(MainShell())
}
