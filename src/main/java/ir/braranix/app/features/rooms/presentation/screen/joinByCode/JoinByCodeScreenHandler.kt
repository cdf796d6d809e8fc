/*
 * Turns effects from the join-by-code view model into platform actions: shared common effects go
 * to the base handler's common handling with the screen controllers, and the store-link effect
 * opens the current store URL.
 */
package ir.braranix.app.features.rooms.presentation.screen.joinByCode

import ir.braranix.app.coreui.screen.base.BaseHandler
import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.features.rooms.presentation.screen.joinByCode.JoinByCodeContract.Effect
import ir.braranix.app.features.rooms.presentation.screen.joinByCode.JoinByCodeContract.Event
import ir.braranix.app.platform.StoreLinks
import ir.braranix.app.platform.openUrl

import org.koin.core.annotation.Factory

/**
 * Koin builds a new handler on each request; it holds no state.
 */
@Factory
class JoinByCodeScreenHandler : BaseHandler<Event, Effect, JoinByCodeScreenViewModel> {
    override fun handleEffects(
        effect: Effect,
        viewModel: JoinByCodeScreenViewModel,
        controllers: ScreenControllers,
    ) {
        // Effect is sealed, so a new effect type must get a branch here before the code compiles.
        when (effect) {
            is Effect.Common -> handleCommonEffect(effect.value, controllers)
            // Open the current store link so the user can update the app.
            Effect.OpenStoreLink -> openUrl(StoreLinks.current())
        }
    }
}
