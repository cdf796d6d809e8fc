/*
 * Turns effects emitted by HomeScreenViewModel into actions: common effects such as navigation are
 * passed with the screen controllers to the shared handleCommonEffect, and the store-link effect
 * opens the URL returned by StoreLinks.current().
 */
package ir.braranix.app.features.home.presentation.screen.home

import ir.braranix.app.coreui.screen.base.BaseHandler
import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.coreui.screen.contract.CommonEffect
import ir.braranix.app.platform.openUrl
import ir.braranix.app.platform.StoreLinks
import org.koin.core.annotation.Factory

@Factory
class HomeScreenHandler : BaseHandler<HomeContract.Event, HomeContract.Effect, HomeScreenViewModel> {
    override fun handleEffects(
        effect: HomeContract.Effect,
        viewModel: HomeScreenViewModel,
        controllers: ScreenControllers,
    ) {
        when (effect) {
            is HomeContract.Effect.Common -> handleCommonEffect(effect.value, controllers)
            HomeContract.Effect.OpenStoreLink -> openUrl(StoreLinks.current())
        }
    }
}
