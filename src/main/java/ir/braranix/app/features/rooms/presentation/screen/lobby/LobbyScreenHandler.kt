/*
 * Handles lobby screen effects. Common effects go to the shared handleCommonEffect. A pop with no
 * back stack left instead replaces the whole stack with the main shell.
 */
package ir.braranix.app.features.rooms.presentation.screen.lobby

import ir.braranix.app.coreui.screen.base.BaseHandler
import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.coreui.screen.contract.CommonEffect
import ir.braranix.app.features.mainshell.presentation.MainShell
import org.koin.core.annotation.Factory

/**
 * Koin builds a new handler each time one is requested.
 */
@Factory
class LobbyScreenHandler : BaseHandler<LobbyContract.Event, LobbyContract.Effect, LobbyScreenViewModel> {
    override fun handleEffects(
        effect: LobbyContract.Effect,
        viewModel: LobbyScreenViewModel,
        controllers: ScreenControllers
    ) {
        // Only the Common wrapper is matched, and its inner value picks the path.
        when (effect) {
            is LobbyContract.Effect.Common -> when (effect.value) {
                is CommonEffect.Navigation.Pop -> {
                    // Nothing left to pop: fall back to the main shell
                    if (!controllers.navigationStateReader.canPop()) {
                        controllers.navigation.replaceAll(MainShell())
                    } else {
                        // With something left to pop, the pop takes the normal shared path.
                        handleCommonEffect(effect.value, controllers)
                    }
                }

                else -> handleCommonEffect(effect.value, controllers)
            }

        }
    }
}
